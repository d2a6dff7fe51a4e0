/*
 * JNA callback passing callbackData and a by-value I32 result; lambdas can implement it.
 */
package com.obrevik.pos.core

fun interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultI32.UniffiByValue,)
}
