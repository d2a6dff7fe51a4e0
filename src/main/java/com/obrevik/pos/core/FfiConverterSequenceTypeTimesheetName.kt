/*
 * Converts a list of TimesheetName to and from a ByteBuffer as a 4-byte count followed by elements
 * encoded by FfiConverterTypeTimesheetName.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTimesheetName : FfiConverterRustBuffer<List<TimesheetName>> {
    override fun read(buf: ByteBuffer): List<TimesheetName> {
        val len = buf.getInt()
        return List<TimesheetName>(len) {
            FfiConverterTypeTimesheetName.read(buf)
        }
    }

    override fun allocationSize(value: List<TimesheetName>): ULong {
        val sizeForLength = 4UL
        // Each element reports its own size, so a list of three 8-byte names totals 4 + 24 = 28
        // bytes.
        val sizeForItems = value.map { item -> FfiConverterTypeTimesheetName.allocationSize(item) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimesheetName>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTimesheetName.write(it, buf)
        }
    }
}
