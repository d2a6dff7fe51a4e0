/*
 * Handles lists of TimesheetBranch in a ByteBuffer as a 4-byte count, then each element via
 * FfiConverterTypeTimesheetBranch, with allocationSize matching what write emits.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTimesheetBranch : FfiConverterRustBuffer<List<TimesheetBranch>> {
    override fun read(buf: ByteBuffer): List<TimesheetBranch> {
        // The count is read with getInt in the buffer's current byte order; a negative value makes
        // the List constructor throw.
        val len = buf.getInt()
        return List<TimesheetBranch>(len) {
            FfiConverterTypeTimesheetBranch.read(buf)
        }
    }

    override fun allocationSize(value: List<TimesheetBranch>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { item -> FfiConverterTypeTimesheetBranch.allocationSize(item) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimesheetBranch>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTimesheetBranch.write(it, buf)
        }
    }
}
