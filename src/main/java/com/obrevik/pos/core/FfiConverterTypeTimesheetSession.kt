/*
 * Passes a TimesheetSession across the boundary as one Long handle, either directly through lower
 * and lift or written into a buffer as an 8-byte long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetSession: FfiConverter<TimesheetSession, Long> {
    override fun lower(value: TimesheetSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): TimesheetSession {
        return TimesheetSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): TimesheetSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: TimesheetSession) = 8UL

    override fun write(value: TimesheetSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
