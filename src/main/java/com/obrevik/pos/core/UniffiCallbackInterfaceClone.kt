/*
 * JNA callback shape that receives a Long handle and returns a Long.
 */
package com.obrevik.pos.core

internal interface UniffiCallbackInterfaceClone : com.sun.jna.Callback {
    fun callback(handle: Long): Long
}
