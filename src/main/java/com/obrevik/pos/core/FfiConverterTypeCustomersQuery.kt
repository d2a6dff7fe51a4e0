/*
 * Converts a CustomersQuery to and from a ByteBuffer as three Strings, for search, sort and order,
 * followed by two Longs, for limit and offset. CustomersList carries the same five fields in a
 * different order, with search after sort and order, so the two layouts cannot be read as each
 * other.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomersQuery : FfiConverterRustBuffer<CustomersQuery> {
    /**
     * The three String arguments must stay in the order search, sort, order to match write.
     */
    public override fun read(buf: ByteBuffer): CustomersQuery = CustomersQuery(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
    )

    public override fun allocationSize(value: CustomersQuery) = (
            FfiConverterString.allocationSize(value.search) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset)
    )

    public override fun write(value: CustomersQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.search, buf)
        FfiConverterString.write(value.sort, buf)
        FfiConverterString.write(value.order, buf)
        FfiConverterLong.write(value.limit, buf)
        FfiConverterLong.write(value.offset, buf)
    }
}
