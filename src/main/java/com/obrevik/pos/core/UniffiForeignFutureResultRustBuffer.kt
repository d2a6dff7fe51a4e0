/*
 * Mirrors a native struct pairing a RustBuffer result with its call status. Since returnValue is
 * itself a by-value struct, its capacity, len and data fields sit inline ahead of the status.
 */
package com.obrevik.pos.core

import com.sun.jna.Structure

/**
 * Field order must match the native side, or JNA would take buffer bytes for status bytes.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultRustBuffer(
    @JvmField var returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureResultRustBuffer) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultRustBuffer(`returnValue`, `callStatus`), Structure.ByValue
}
