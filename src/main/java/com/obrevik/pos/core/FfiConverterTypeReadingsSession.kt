/*
 * Passes a ReadingsSession as one 64-bit handle. lower takes the handle from uniffiCloneHandle,
 * lift wraps a received handle in a new ReadingsSession, and read and write move that handle
 * through the buffer as 8 bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingsSession: FfiConverter<ReadingsSession, Long> {
    override fun lower(value: ReadingsSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ReadingsSession {
        return ReadingsSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ReadingsSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: ReadingsSession) = 8UL

    override fun write(value: ReadingsSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
