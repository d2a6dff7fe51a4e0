/*
 * Passes a GiftcardsSession across as one 8-byte Long handle: lower and write emit the value
 * returned by uniffiCloneHandle, while lift and read wrap a received Long in a new
 * GiftcardsSession.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardsSession: FfiConverter<GiftcardsSession, Long> {
    override fun lower(value: GiftcardsSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): GiftcardsSession {
        return GiftcardsSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): GiftcardsSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: GiftcardsSession) = 8UL

    override fun write(value: GiftcardsSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
