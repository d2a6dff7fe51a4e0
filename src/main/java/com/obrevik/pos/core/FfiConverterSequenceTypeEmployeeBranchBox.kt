/*
 * Reads and writes lists of EmployeeBranchBox in a byte buffer, storing the element count as a
 * 4-byte Int and then each element through FfiConverterTypeEmployeeBranchBox, one after another.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeEmployeeBranchBox: FfiConverterRustBuffer<List<EmployeeBranchBox>> {
    override fun read(buf: ByteBuffer): List<EmployeeBranchBox> {
        val len = buf.getInt()
        return List<EmployeeBranchBox>(len) {
            FfiConverterTypeEmployeeBranchBox.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeBranchBox>): ULong {
        val sizeForLength = 4UL
        // Example: two elements of 10 and 6 bytes give 4 + 16 = 22 bytes.
        val sizeForItems = value.sumOf { FfiConverterTypeEmployeeBranchBox.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeBranchBox>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeBranchBox.write(it, buf)
        }
    }
}
