/*
 * Serializes lists of EmployeeBranch as an Int length prefix followed by the elements, each
 * handled by FfiConverterTypeEmployeeBranch; read consumes the bytes in the same order that write
 * produces them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeEmployeeBranch: FfiConverterRustBuffer<List<EmployeeBranch>> {
    override fun read(buf: ByteBuffer): List<EmployeeBranch> {
        val len = buf.getInt()
        return List<EmployeeBranch>(len) {
            FfiConverterTypeEmployeeBranch.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeBranch>): ULong {
        // The count prefix is always four bytes, so an empty list needs exactly 4.
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeEmployeeBranch.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeBranch>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeBranch.write(it, buf)
        }
    }
}
