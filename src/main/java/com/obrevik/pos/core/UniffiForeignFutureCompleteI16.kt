/*
 * JNA callback passing callbackData and a by-value I16 result; lambdas can implement it.
 */
package com.obrevik.pos.core

fun interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultI16.UniffiByValue,)
}
