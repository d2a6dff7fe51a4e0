package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Crosses the boundary as its raw Long handle, not a serialized record, so read and write move
 * exactly 8 bytes for any session.
 */
public object FfiConverterTypeItemsSession: FfiConverter<ItemsSession, Long> {
    override fun lower(value: ItemsSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ItemsSession {
        return ItemsSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ItemsSession {
        // The Long handle will be sufficient to return the pointer to the correct object
        return lift(buf.getLong())
    }

    override fun allocationSize(value: ItemsSession) = 8UL

    override fun write(value: ItemsSession, buf: ByteBuffer) {
        // The Long handle will be sufficient to return the pointer to the correct object
        buf.putLong(lower(value))
    }
}
