/*
 * Passes a HomeSession object as a Long handle. lower takes the handle from uniffiCloneHandle, and
 * lift wraps a handle in a new HomeSession. read and write store the handle as an 8-byte long,
 * which matches allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeSession: FfiConverter<HomeSession, Long> {
    override fun lower(value: HomeSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): HomeSession {
        return HomeSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): HomeSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: HomeSession) = 8UL

    override fun write(value: HomeSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
