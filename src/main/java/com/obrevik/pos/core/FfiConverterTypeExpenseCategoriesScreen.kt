/*
 * Serializes an ExpenseCategoriesScreen to and from a byte buffer as its column list followed by
 * its page size. allocationSize predicts exactly how many bytes write will produce.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoriesScreen: FfiConverterRustBuffer<ExpenseCategoriesScreen> {
    override fun read(buf: ByteBuffer): ExpenseCategoriesScreen {
        // Arguments are read positionally in the same order write emits them, because the buffer
        // carries no field tags; swapping the two reads would misinterpret the bytes.
        return ExpenseCategoriesScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ExpenseCategoriesScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.columns) +
            FfiConverterLong.allocationSize(value.pageSize)
    )

    override fun write(value: ExpenseCategoriesScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.columns, buf)
        FfiConverterLong.write(value.pageSize, buf)
    }
}
