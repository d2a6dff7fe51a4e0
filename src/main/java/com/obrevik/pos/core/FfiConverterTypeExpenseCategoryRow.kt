/*
 * Encodes an ExpenseCategoryRow as its long id followed by the name and description strings, and
 * decodes it in the same sequence.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoryRow: FfiConverterRustBuffer<ExpenseCategoryRow> {
    override fun read(buf: ByteBuffer): ExpenseCategoryRow {
        return ExpenseCategoryRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is just the sum of the three field sizes with no header bytes, so it must cover
     * exactly the fields that write emits.
     */
    override fun allocationSize(value: ExpenseCategoryRow) = (
            FfiConverterLong.allocationSize(value.expenseCategoryId) +
            FfiConverterString.allocationSize(value.categoryName) +
            FfiConverterString.allocationSize(value.categoryDescription)
    )

    override fun write(value: ExpenseCategoryRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.expenseCategoryId, buf)
        FfiConverterString.write(value.categoryName, buf)
        FfiConverterString.write(value.categoryDescription, buf)
    }
}
