package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * A session crosses the boundary as one 64-bit handle rather than as field data.
 */
public object FfiConverterTypeSuppliersSession : FfiConverter<SuppliersSession, Long> {
    override fun lower(value: SuppliersSession): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): SuppliersSession = SuppliersSession(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): SuppliersSession {
        // The Long integer read at the current position represents the handle
        return lift(buf.getLong())
    }

    /**
     * Always eight bytes, because write stores one Long and read consumes one.
     */
    override fun allocationSize(value: SuppliersSession) = 8UL

    override fun write(
        value: SuppliersSession,
        buf: ByteBuffer,
    ) {
        // The Long integer written at the current position represents the handle
        buf.putLong(lower(value))
    }
}
