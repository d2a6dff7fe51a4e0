/*
 * Converts a list of TimesheetRefusal to and from a byte buffer, delegating each element to
 * FfiConverterTypeTimesheetRefusal. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTimesheetRefusal: FfiConverterRustBuffer<List<TimesheetRefusal>> {
    override fun read(buf: ByteBuffer): List<TimesheetRefusal> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<TimesheetRefusal>(len) {
            FfiConverterTypeTimesheetRefusal.read(buf)
        }
    }

    override fun allocationSize(value: List<TimesheetRefusal>): ULong {
        val sizeForLength = 4UL
        // For example, three refusals of 7 bytes each give 4 + 21 = 25. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeTimesheetRefusal.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimesheetRefusal>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTimesheetRefusal.write(it, buf)
        }
    }
}
