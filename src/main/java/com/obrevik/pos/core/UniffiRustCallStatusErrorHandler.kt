/*
 * Converts an error buffer into a value of the error type E.
 */
package com.obrevik.pos.core

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
