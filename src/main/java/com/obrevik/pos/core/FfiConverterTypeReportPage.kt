/*
 * Moves a whole ReportPage through a ByteBuffer. write lays down its twenty-one fields in one
 * fixed order, read takes them back in that order into ReportPage's positional constructor, and
 * allocationSize adds up the sizes of the same fields. Nested parts go through their own
 * converters, such as the optional refusal and dates converters and the sequences of columns,
 * filters, values and stats. A change to one of those layouts therefore moves every field that
 * comes after it here.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportPage: FfiConverterRustBuffer<ReportPage> {
    override fun read(buf: ByteBuffer): ReportPage {
        // Several neighbouring fields share a type and differ only by position: refused and failed
        // are both optional refusals, title and subtitle are both WordPart sequences, layout and
        // segments are both String sequences, and token, totalRows and pageSize are all Longs.
        // Swapping any pair compiles but produces a wrong page.
        return ReportPage(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeReportRefusal.read(buf),
            FfiConverterOptionalTypeReportRefusal.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeReportViewChoice.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeReportValue.read(buf),
            FfiConverterOptionalTypeReportDates.read(buf),
            FfiConverterSequenceTypeReportFilter.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeReportColumn.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeReportStat.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    /**
     * The total mixes fixed-type entries (the Booleans, the Longs and the Double engineMs) with
     * strings and sequences whose size depends on their content, so it is worked out for each
     * value.
     */
    override fun allocationSize(value: ReportPage) = (
            FfiConverterString.allocationSize(value.report) +
            FfiConverterString.allocationSize(value.view) +
            FfiConverterOptionalTypeReportRefusal.allocationSize(value.refused) +
            FfiConverterOptionalTypeReportRefusal.allocationSize(value.failed) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.title) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.subtitle) +
            FfiConverterBoolean.allocationSize(value.subtitlePrintOnly) +
            FfiConverterSequenceTypeReportViewChoice.allocationSize(value.views) +
            FfiConverterSequenceString.allocationSize(value.layout) +
            FfiConverterSequenceString.allocationSize(value.segments) +
            FfiConverterSequenceTypeReportValue.allocationSize(value.values) +
            FfiConverterOptionalTypeReportDates.allocationSize(value.`dates`) +
            FfiConverterSequenceTypeReportFilter.allocationSize(value.filters) +
            FfiConverterLong.allocationSize(value.token) +
            FfiConverterSequenceTypeReportColumn.allocationSize(value.columns) +
            FfiConverterBoolean.allocationSize(value.hasLines) +
            FfiConverterLong.allocationSize(value.totalRows) +
            FfiConverterLong.allocationSize(value.pageSize) +
            FfiConverterSequenceTypeReportStat.allocationSize(value.summary) +
            FfiConverterString.allocationSize(value.noRowsKey) +
            FfiConverterDouble.allocationSize(value.engineMs)
    )

    /**
     * Fields are written one after another, so a field added here must also be added at the same
     * place in read and in allocationSize, or read would take the later fields in the wrong order.
     */
    override fun write(value: ReportPage, buf: ByteBuffer) {
            FfiConverterString.write(value.report, buf)
            FfiConverterString.write(value.view, buf)
            // refused and failed are written separately, so a page can carry either one, both or
            // neither.
            FfiConverterOptionalTypeReportRefusal.write(value.refused, buf)
            FfiConverterOptionalTypeReportRefusal.write(value.failed, buf)
            FfiConverterSequenceTypeWordPart.write(value.title, buf)
            FfiConverterSequenceTypeWordPart.write(value.subtitle, buf)
            FfiConverterBoolean.write(value.subtitlePrintOnly, buf)
            FfiConverterSequenceTypeReportViewChoice.write(value.views, buf)
            FfiConverterSequenceString.write(value.layout, buf)
            FfiConverterSequenceString.write(value.segments, buf)
            FfiConverterSequenceTypeReportValue.write(value.values, buf)
            FfiConverterOptionalTypeReportDates.write(value.`dates`, buf)
            FfiConverterSequenceTypeReportFilter.write(value.filters, buf)
            FfiConverterLong.write(value.token, buf)
            FfiConverterSequenceTypeReportColumn.write(value.columns, buf)
            FfiConverterBoolean.write(value.hasLines, buf)
            FfiConverterLong.write(value.totalRows, buf)
            FfiConverterLong.write(value.pageSize, buf)
            FfiConverterSequenceTypeReportStat.write(value.summary, buf)
            FfiConverterString.write(value.noRowsKey, buf)
            FfiConverterDouble.write(value.engineMs, buf)
    }
}
