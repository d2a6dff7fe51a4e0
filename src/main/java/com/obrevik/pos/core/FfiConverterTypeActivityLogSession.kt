/*
 * Passes an ActivityLogSession object as a 64-bit handle rather than field by field. lower gets
 * the handle from uniffiCloneHandle, and lift wraps a received handle in a new ActivityLogSession.
 * read and write move that handle as one long, which is why the size is a fixed 8 bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeActivityLogSession: FfiConverter<ActivityLogSession, Long> {
    override fun lower(value: ActivityLogSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ActivityLogSession {
        return ActivityLogSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ActivityLogSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: ActivityLogSession) = 8UL

    override fun write(value: ActivityLogSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
