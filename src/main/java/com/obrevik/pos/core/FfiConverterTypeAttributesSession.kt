/*
 * Passes an AttributesSession as a Long handle. lower clones the object's handle, lift wraps a
 * handle in a new AttributesSession, and buffer reads and writes move that handle as a single
 * Long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeAttributesSession: FfiConverter<AttributesSession, Long> {
    override fun lower(value: AttributesSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): AttributesSession {
        return AttributesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): AttributesSession {
        return lift(buf.getLong())
    }

    /**
     * Always 8 bytes, the width of the Long that write stores with putLong.
     */
    override fun allocationSize(value: AttributesSession) = 8UL

    override fun write(value: AttributesSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
