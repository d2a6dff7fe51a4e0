/*
 * JNA callback passing callbackData and a by-value F64 result; lambdas can implement it.
 */
package com.obrevik.pos.core

fun interface UniffiForeignFutureCompleteF64 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultF64.UniffiByValue,)
}
