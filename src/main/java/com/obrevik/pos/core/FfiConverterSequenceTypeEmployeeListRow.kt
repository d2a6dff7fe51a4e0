/*
 * Encodes List<EmployeeListRow> as a 4-byte count plus the elements in order, each sized, written
 * and read by FfiConverterTypeEmployeeListRow; all three methods share that layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeEmployeeListRow: FfiConverterRustBuffer<List<EmployeeListRow>> {
    override fun read(buf: ByteBuffer): List<EmployeeListRow> {
        val len = buf.getInt()
        // Elements are read one after another, so the buffer must be positioned at the count and
        // hold all len elements.
        return List<EmployeeListRow>(len) {
            FfiConverterTypeEmployeeListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeEmployeeListRow.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeListRow.write(it, buf)
        }
    }
}
