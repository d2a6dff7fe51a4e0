/*
 * Converts a list of TimesheetPunch to and from a byte buffer, delegating each element to
 * FfiConverterTypeTimesheetPunch. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTimesheetPunch: FfiConverterRustBuffer<List<TimesheetPunch>> {
    override fun read(buf: ByteBuffer): List<TimesheetPunch> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<TimesheetPunch>(len) {
            FfiConverterTypeTimesheetPunch.read(buf)
        }
    }

    override fun allocationSize(value: List<TimesheetPunch>): ULong {
        val sizeForLength = 4UL
        // For example, two punches of 9 bytes each give 4 + 18 = 22. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeTimesheetPunch.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimesheetPunch>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTimesheetPunch.write(it, buf)
        }
    }
}
