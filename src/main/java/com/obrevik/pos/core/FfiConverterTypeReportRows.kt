/*
 * Serializes a ReportRows result of sixteen fields, from token through summary, to and from a
 * ByteBuffer by delegating each field to its own converter, including nested ones for the column,
 * row and stat lists. read, allocationSize and write must walk the fields in exactly the same
 * order. allocationSize gives the byte count for the whole record, so a buffer can be sized before
 * write fills it. The object holds no state between calls.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportRows: FfiConverterRustBuffer<ReportRows> {
    override fun read(buf: ByteBuffer): ReportRows {
        // Values go to the constructor by position, and several neighbours share a type: the sort
        // and order strings, the limit, offset and page longs, and the pages and pageSizes lists.
        // Swapping two of them still compiles but silently exchanges their values.
        return ReportRows(
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypeReportRefusal.read(buf),
            FfiConverterSequenceTypeReportColumn.read(buf),
            FfiConverterSequenceTypeReportRow.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterSequenceTypeReportStat.read(buf),
        )
    }

    /**
     * Each term is the encoded size of one field. The strings, nested lists and optional refusal
     * add sizes that vary with their content, so the total is not fixed by the field count alone.
     */
    override fun allocationSize(value: ReportRows) = (
            FfiConverterLong.allocationSize(value.token) +
            FfiConverterBoolean.allocationSize(value.fresh) +
            FfiConverterOptionalTypeReportRefusal.allocationSize(value.refused) +
            FfiConverterSequenceTypeReportColumn.allocationSize(value.columns) +
            FfiConverterSequenceTypeReportRow.allocationSize(value.rows) +
            FfiConverterLong.allocationSize(value.total) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterBoolean.allocationSize(value.sorted) +
            FfiConverterString.allocationSize(value.sorts) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset) +
            FfiConverterLong.allocationSize(value.page) +
            FfiConverterSequenceLong.allocationSize(value.pages) +
            FfiConverterSequenceLong.allocationSize(value.pageSizes) +
            FfiConverterSequenceTypeReportStat.allocationSize(value.summary)
    )

    /**
     * Writes in the same order that read consumes, so adding or moving a field means changing
     * read, allocationSize and write together.
     */
    override fun write(value: ReportRows, buf: ByteBuffer) {
            FfiConverterLong.write(value.token, buf)
            FfiConverterBoolean.write(value.fresh, buf)
            FfiConverterOptionalTypeReportRefusal.write(value.refused, buf)
            FfiConverterSequenceTypeReportColumn.write(value.columns, buf)
            FfiConverterSequenceTypeReportRow.write(value.rows, buf)
            FfiConverterLong.write(value.total, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            FfiConverterBoolean.write(value.sorted, buf)
            FfiConverterString.write(value.sorts, buf)
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
            FfiConverterLong.write(value.page, buf)
            FfiConverterSequenceLong.write(value.pages, buf)
            FfiConverterSequenceLong.write(value.pageSizes, buf)
            FfiConverterSequenceTypeReportStat.write(value.summary, buf)
    }
}
