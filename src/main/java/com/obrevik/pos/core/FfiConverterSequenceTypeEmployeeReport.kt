/*
 * Serializes a List<EmployeeReport> into a ByteBuffer as a 4-byte Int count followed by each
 * element, and reads it back in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeEmployeeReport: FfiConverterRustBuffer<List<EmployeeReport>> {
    override fun read(buf: ByteBuffer): List<EmployeeReport> {
        val len = buf.getInt()
        return List<EmployeeReport>(len) {
            FfiConverterTypeEmployeeReport.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeReport>): ULong {
        val sizeForLength = 4UL
        // Example: two reports of 30 and 42 bytes give 4 + 72 = 76, while an empty list needs only
        // the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeEmployeeReport.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeReport>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeReport.write(it, buf)
        }
    }
}
