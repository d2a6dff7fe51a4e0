/*
 * Holds a one-byte status code and an error buffer in JNA layout; the three predicates classify
 * the code, and create builds a by-value instance.
 */
package com.obrevik.pos.core

import com.sun.jna.Structure

// Call status should only ever be the values 1, 2, or 0.
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField
    var `code`: Byte = 0.toByte()

    @JvmField
    var `error_buf`: RustBuffer.ByValue = RustBuffer.ByValue()

    companion object {
        // Sets both fields on a fresh by-value status.
        fun create(
            `code`: Byte,
            `errorBuf`: RustBuffer.ByValue,
        ): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.`code` = `code`
            callStatus.`error_buf` = `errorBuf`
            return callStatus
        }
    }

    /**
     * Zero means success; a code other than 0, 1 or 2 makes all three predicates false.
     */
    fun isSuccess(): Boolean {
        return `code` == 0.toByte()
    }

    fun isError(): Boolean {
        return `code` == 1.toByte()
    }

    fun isPanic(): Boolean {
        return `code` == 2.toByte()
    }

    class ByValue : UniffiRustCallStatus(), Structure.ByValue
}
