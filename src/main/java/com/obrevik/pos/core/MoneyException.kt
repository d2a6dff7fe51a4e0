/*
 * Money errors that carry the offending text and, for too many decimals, the scale; each message
 * echoes those fields.
 */
package com.obrevik.pos.core

sealed class MoneyException: kotlin.Exception() {
    
    class NotAnAmount(
        val text: kotlin.String) : MoneyException() {
        override val message
            get() = "text=${ text }"
    }
    
    class TooManyDecimals(
        val text: kotlin.String, 
        val scale: kotlin.UByte) : MoneyException() {
        override val message
            get() = "text=${ text }, scale=${ scale }"
    }
    
    /**
     * Lets FFI calls turn the error buffer of a failed Rust call into one of these exceptions.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<MoneyException> {
        override fun lift(error_buf: RustBuffer.ByValue): MoneyException = FfiConverterTypeMoneyError.lift(error_buf)
    }
}
