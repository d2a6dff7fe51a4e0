/*
 * Encodes lists of TimesheetDay as an int count plus consecutive elements, relying on
 * FfiConverterTypeTimesheetDay for each element's bytes and size.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTimesheetDay : FfiConverterRustBuffer<List<TimesheetDay>> {
    override fun read(buf: ByteBuffer): List<TimesheetDay> {
        val len = buf.getInt()
        return List<TimesheetDay>(len) {
            FfiConverterTypeTimesheetDay.read(buf)
        }
    }

    override fun allocationSize(value: List<TimesheetDay>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { item -> FfiConverterTypeTimesheetDay.allocationSize(item) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimesheetDay>, buf: ByteBuffer) {
        // The count goes first so read knows how many elements to pull before it touches any
        // element bytes.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTimesheetDay.write(it, buf)
        }
    }
}
