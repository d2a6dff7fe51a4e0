/*
 * Serializes a CashupsQuery as nine fields in a fixed order for the FFI byte buffer: search, sort,
 * paging, date range, filters and status. Every one of its fields also appears by name in
 * CashupsList, but in a different order, so the two layouts are not interchangeable.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashupsQuery: FfiConverterRustBuffer<CashupsQuery> {
    override fun read(buf: ByteBuffer): CashupsQuery {
        return CashupsQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: CashupsQuery) = (
            FfiConverterString.allocationSize(value.search) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset) +
            FfiConverterString.allocationSize(value.startDate) +
            FfiConverterString.allocationSize(value.endDate) +
            FfiConverterSequenceString.allocationSize(value.filters) +
            FfiConverterString.allocationSize(value.status)
    )

    override fun write(value: CashupsQuery, buf: ByteBuffer) {
        // search comes first here, while CashupsList puts it after sort, order and sorted. Code
        // that copies between the two types must follow each converter's own order.
        FfiConverterString.write(value.search, buf)
        FfiConverterString.write(value.sort, buf)
        FfiConverterString.write(value.order, buf)
        // limit and offset are the only Longs and sit side by side, so exchanging them would
        // compile and decode without any error.
        FfiConverterLong.write(value.limit, buf)
        FfiConverterLong.write(value.offset, buf)
        FfiConverterString.write(value.startDate, buf)
        FfiConverterString.write(value.endDate, buf)
        FfiConverterSequenceString.write(value.filters, buf)
        FfiConverterString.write(value.status, buf)
    }
}
