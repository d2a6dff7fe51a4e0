/*
 * Mirrors a native struct pairing a 32-bit float result with the status of the call that produced
 * it, so JNA can read and write both together.
 */
package com.obrevik.pos.core

import com.sun.jna.Structure

/**
 * JNA lays fields out in this order, so it must match the native struct: the value first, then the
 * status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultF32(
    @JvmField var returnValue: Float = 0.0f,
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureResultF32) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        `returnValue`: Float = 0.0f,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultF32(`returnValue`, `callStatus`), Structure.ByValue
}
