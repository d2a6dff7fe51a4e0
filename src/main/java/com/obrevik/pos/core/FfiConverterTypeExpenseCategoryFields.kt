/*
 * Encodes ExpenseCategoryFields as two consecutive strings, name then description, and decodes
 * them in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoryFields: FfiConverterRustBuffer<ExpenseCategoryFields> {
    override fun read(buf: ByteBuffer): ExpenseCategoryFields {
        // The first string read becomes the name and the second the description, mirroring write;
        // nothing in the buffer marks where one field ends besides the string converter itself.
        return ExpenseCategoryFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ExpenseCategoryFields) = (
            FfiConverterString.allocationSize(value.categoryName) +
            FfiConverterString.allocationSize(value.categoryDescription)
    )

    override fun write(value: ExpenseCategoryFields, buf: ByteBuffer) {
        FfiConverterString.write(value.categoryName, buf)
        FfiConverterString.write(value.categoryDescription, buf)
    }
}
