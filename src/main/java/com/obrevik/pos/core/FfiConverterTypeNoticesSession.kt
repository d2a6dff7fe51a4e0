/*
 * Passes a NoticesSession as one Long handle: lower hands out uniffiCloneHandle's result and lift
 * wraps a received Long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticesSession: FfiConverter<NoticesSession, Long> {
    override fun lower(value: NoticesSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): NoticesSession {
        return NoticesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): NoticesSession {
        return lift(buf.getLong())
    }

    /**
     * Always 8 bytes, the width of the Long that write puts and read gets.
     */
    override fun allocationSize(value: NoticesSession) = 8UL

    override fun write(value: NoticesSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
