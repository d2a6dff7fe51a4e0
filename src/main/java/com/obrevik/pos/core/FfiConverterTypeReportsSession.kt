/*
 * Passes a ReportsSession object across the boundary as a single 64-bit handle rather than by
 * copying its fields.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

// FfiConverter for ReportsSession.
public object FfiConverterTypeReportsSession : FfiConverter<ReportsSession, Long> {
    override fun lower(value: ReportsSession): Long = value.uniffiCloneHandle()
    override fun lift(value: Long): ReportsSession = ReportsSession(UniffiWithHandle, value)
    override fun read(buf: ByteBuffer): ReportsSession = lift(buf.getLong())
    /**
     * Always 8 bytes, the width of the Long that write puts.
     */
    override fun allocationSize(value: ReportsSession) = 8UL
    override fun write(value: ReportsSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
