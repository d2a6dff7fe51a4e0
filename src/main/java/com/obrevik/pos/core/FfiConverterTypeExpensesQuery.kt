/*
 * Converts an ExpensesQuery to and from a ByteBuffer as ten fields in a fixed order: search, sort
 * and order strings, limit and offset longs, startDate and endDate strings, a list of filter
 * strings, then location and status strings. read and write walk the same order, and
 * allocationSize adds up the size of each field so the buffer can be sized before writing.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpensesQuery : FfiConverterRustBuffer<ExpensesQuery> {
    override fun read(buf: ByteBuffer): ExpensesQuery {
        // The arguments go in by position, and most neighbouring fields share a type. If the
        // constructor or write were reordered without the other, decoding would raise no error but
        // would shift values, for example limit into offset.
        return ExpensesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ExpensesQuery) = (
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`) +
            FfiConverterString.allocationSize(value.`startDate`) +
            FfiConverterString.allocationSize(value.`endDate`) +
            FfiConverterSequenceString.allocationSize(value.`filters`) +
            FfiConverterString.allocationSize(value.`location`) +
            FfiConverterString.allocationSize(value.`status`)
    )

    override fun write(value: ExpensesQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.`search`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
        FfiConverterString.write(value.`startDate`, buf)
        FfiConverterString.write(value.`endDate`, buf)
        FfiConverterSequenceString.write(value.`filters`, buf)
        FfiConverterString.write(value.`location`, buf)
        FfiConverterString.write(value.`status`, buf)
    }
}
