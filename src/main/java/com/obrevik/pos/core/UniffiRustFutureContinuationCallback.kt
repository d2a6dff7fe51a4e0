/*
 * JNA callback interface receiving a long data value and a poll-result byte.
 */
package com.obrevik.pos.core

import com.sun.jna.Callback

interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(`data`: Long, `pollResult`: Byte)
}
