/*
 * Maps an ItemKitsSession to a Long handle and back, so inside a buffer a session takes a fixed
 * eight bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

// Passes an ItemKitsSession across the FFI as its native handle.
public object FfiConverterTypeItemKitsSession: FfiConverter<ItemKitsSession, Long> {
    override fun lower(value: ItemKitsSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ItemKitsSession {
        return ItemKitsSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ItemKitsSession {
        return lift(buf.getLong())
    }

    /**
     * It is eight bytes because write stores only the handle through putLong and never the
     * session's contents.
     */
    override fun allocationSize(value: ItemKitsSession) = 8UL

    override fun write(value: ItemKitsSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
