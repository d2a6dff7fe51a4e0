/*
 * Converts an EmployeesQuery, which holds the search text, sort key, order and a limit/offset
 * window, to and from a ByteBuffer. The three string fields come first and the two Long fields
 * last, in the same sequence for read, write and allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeesQuery : FfiConverterRustBuffer<EmployeesQuery> {
    override fun read(buf: ByteBuffer): EmployeesQuery {
        return EmployeesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            )
    }

    override fun allocationSize(value: EmployeesQuery) = (
            FfiConverterString.allocationSize(value.search) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset)
    )

    override fun write(value: EmployeesQuery, buf: ByteBuffer) {
            FfiConverterString.write(value.search, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            // limit and offset are both Long and adjacent, so exchanging these two writes would go
            // unnoticed by read but give each value to the other field.
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
    }
}
