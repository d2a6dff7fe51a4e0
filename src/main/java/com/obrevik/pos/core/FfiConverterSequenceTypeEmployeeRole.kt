/*
 * Encodes and decodes a List<EmployeeRole> as an Int element count followed by the elements, each
 * handled by FfiConverterTypeEmployeeRole.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeEmployeeRole: FfiConverterRustBuffer<List<EmployeeRole>> {
    override fun read(buf: ByteBuffer): List<EmployeeRole> {
        val len = buf.getInt()
        // Each element read advances buf, so roles come back in the order write stored them, and a
        // count of 0 yields an empty list.
        return List<EmployeeRole>(len) {
            FfiConverterTypeEmployeeRole.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeRole>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeEmployeeRole.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeRole>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeRole.write(it, buf)
        }
    }
}
