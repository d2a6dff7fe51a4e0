/*
 * Encodes and decodes a ReportRowsQuery by passing each of its eight fields to a per-type
 * converter in a fixed order. Its token, sort, order, sorts, limit and offset fields carry the
 * same names as fields in ReportRows.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportRowsQuery: FfiConverterRustBuffer<ReportRowsQuery> {
    override fun read(buf: ByteBuffer): ReportRowsQuery {
        // The three strings after segments (sort, order, sorts) and the two trailing longs (limit,
        // offset) cannot be told apart by type, so their order here must match the constructor
        // exactly.
        return ReportRowsQuery(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ReportRowsQuery) = (
            FfiConverterLong.allocationSize(value.token) +
            FfiConverterString.allocationSize(value.report) +
            FfiConverterSequenceString.allocationSize(value.segments) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterString.allocationSize(value.sorts) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset)
    )

    /**
     * Mirrors read, with the same eight fields in the same order, so read takes each value back
     * into the field it came from.
     */
    override fun write(value: ReportRowsQuery, buf: ByteBuffer) {
            FfiConverterLong.write(value.token, buf)
            FfiConverterString.write(value.report, buf)
            FfiConverterSequenceString.write(value.segments, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            FfiConverterString.write(value.sorts, buf)
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
    }
}
