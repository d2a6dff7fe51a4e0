/*
 * JNA callback passing callbackData and a by-value U16 result; lambdas can implement it.
 */
package com.obrevik.pos.core

fun interface UniffiForeignFutureCompleteU16 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultU16.UniffiByValue,)
}
