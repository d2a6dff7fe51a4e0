/*
 * JNA callback shape that receives a Long handle and returns nothing.
 */
package com.obrevik.pos.core

internal interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    fun callback(handle: Long)
}
