/*
 * JNA callback passing callbackData and a by-value F32 result; lambdas can implement it.
 */
package com.obrevik.pos.core

fun interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultF32.UniffiByValue,)
}
