/*
 * Reads and writes a List<ExpenseCategoryRow> as a length-prefixed sequence, with
 * FfiConverterTypeExpenseCategoryRow handling each row's bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeExpenseCategoryRow: FfiConverterRustBuffer<List<ExpenseCategoryRow>> {
    override fun read(buf: ByteBuffer): List<ExpenseCategoryRow> {
        val len = buf.getInt()
        return List<ExpenseCategoryRow>(len) {
            FfiConverterTypeExpenseCategoryRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ExpenseCategoryRow>): ULong {
        val sizeForLength = 4UL
        // The size is the 4 bytes putInt writes for the count plus the per-row sizes summed as
        // ULong, so three 8-byte rows give 4 + 24 = 28.
        val sizeForItems = value.map { FfiConverterTypeExpenseCategoryRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ExpenseCategoryRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeExpenseCategoryRow.write(it, buf)
        }
    }
}
