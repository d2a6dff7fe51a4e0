/*
 * Mirrors a native struct pairing a 32-bit integer result with the status of the call, for
 * exchange through JNA.
 */
package com.obrevik.pos.core

import com.sun.jna.Structure

/**
 * The declared order fixes the memory layout; a mismatch with the native side would misread both
 * fields.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultI32(
    @JvmField var returnValue: Int = 0,
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureResultI32) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        `returnValue`: Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultI32(`returnValue`, `callStatus`), Structure.ByValue
}
