/*
 * Handles lists of EmployeeGroup in a byte buffer: the size goes first as an Int, then every
 * element via FfiConverterTypeEmployeeGroup, so allocationSize has to match what write emits.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeEmployeeGroup: FfiConverterRustBuffer<List<EmployeeGroup>> {
    override fun read(buf: ByteBuffer): List<EmployeeGroup> {
        val len = buf.getInt()
        return List<EmployeeGroup>(len) {
            FfiConverterTypeEmployeeGroup.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeGroup>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeEmployeeGroup.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeGroup>, buf: ByteBuffer) {
        // The count must precede the elements, since read takes the count before reading any of
        // them.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeGroup.write(it, buf)
        }
    }
}
