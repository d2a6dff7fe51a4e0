/*
 * Moves lists of EmployeePart through a byte buffer using a length-prefixed layout: an Int count,
 * then each element through FfiConverterTypeEmployeePart in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeEmployeePart: FfiConverterRustBuffer<List<EmployeePart>> {
    override fun read(buf: ByteBuffer): List<EmployeePart> {
        val len = buf.getInt()
        return List<EmployeePart>(len) {
            FfiConverterTypeEmployeePart.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeePart>): ULong {
        val sizeForLength = 4UL
        // Per-element sizes are summed as ULong, so the total depends on each element's own
        // encoding rather than on a fixed width.
        val sizeForItems = value.sumOf { FfiConverterTypeEmployeePart.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeePart>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeePart.write(it, buf)
        }
    }
}
