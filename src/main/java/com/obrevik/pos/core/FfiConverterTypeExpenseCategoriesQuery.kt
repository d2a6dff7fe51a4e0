/*
 * Converts an ExpenseCategoriesQuery to and from a ByteBuffer with the same five-field layout as
 * the employees query: the search, sort and order strings, then the limit and offset Longs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoriesQuery : FfiConverterRustBuffer<ExpenseCategoriesQuery> {
    override fun read(buf: ByteBuffer): ExpenseCategoriesQuery {
        return ExpenseCategoriesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            )
    }

    /**
     * The two Longs add a fixed 16 bytes and the three strings make up the rest, so the size grows
     * with the query text.
     */
    override fun allocationSize(value: ExpenseCategoriesQuery) = (
            FfiConverterString.allocationSize(value.search) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset)
    )

    override fun write(value: ExpenseCategoriesQuery, buf: ByteBuffer) {
            FfiConverterString.write(value.search, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
    }
}
