/*
 * Converts a List<ExpenseListRow> to and from a ByteBuffer, putting the row count as a 4-byte Int
 * ahead of the rows and delegating each row to FfiConverterTypeExpenseListRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeExpenseListRow: FfiConverterRustBuffer<List<ExpenseListRow>> {
    override fun read(buf: ByteBuffer): List<ExpenseListRow> {
        val len = buf.getInt()
        // List(len) runs the initializer len times, and each run consumes the next row from buf's
        // current position.
        return List<ExpenseListRow>(len) {
            FfiConverterTypeExpenseListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ExpenseListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeExpenseListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ExpenseListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeExpenseListRow.write(it, buf)
        }
    }
}
