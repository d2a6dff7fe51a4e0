/*
 * Mirrors a native struct pairing an 8-bit result with its call status. A Kotlin Byte is signed,
 * so it ranges from -128 to 127.
 */
package com.obrevik.pos.core

import com.sun.jna.Structure

/**
 * JNA reads the byte first, then the status, following this field order.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultI8(
    @JvmField var returnValue: Byte = 0.toByte(),
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureResultI8) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        `returnValue`: Byte = 0.toByte(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultI8(`returnValue`, `callStatus`), Structure.ByValue
}
