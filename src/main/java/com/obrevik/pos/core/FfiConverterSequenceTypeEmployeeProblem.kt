/*
 * Converts lists of EmployeeProblem for a byte buffer as an Int count followed by the elements,
 * each delegated to FfiConverterTypeEmployeeProblem, with read following the order that write
 * uses.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeEmployeeProblem: FfiConverterRustBuffer<List<EmployeeProblem>> {
    override fun read(buf: ByteBuffer): List<EmployeeProblem> {
        val len = buf.getInt()
        return List<EmployeeProblem>(len) {
            FfiConverterTypeEmployeeProblem.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeProblem>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeEmployeeProblem.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeProblem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // Elements are written in iteration order, which read relies on to rebuild the list in the
        // same order.
        value.forEach {
            FfiConverterTypeEmployeeProblem.write(it, buf)
        }
    }
}
