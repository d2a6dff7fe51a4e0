/*
 * Converts a ReportRow to and from a ByteBuffer by handing uid, cells and afterExpenses, in that
 * fixed order, to the matching string, string-list and optional-string converters.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportRow: FfiConverterRustBuffer<ReportRow> {
    override fun read(buf: ByteBuffer): ReportRow {
        // Arguments are positional, so their order must match both ReportRow's constructor
        // parameters and the write order below.
        return ReportRow(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ReportRow) = (
            FfiConverterString.allocationSize(value.uid) +
            FfiConverterSequenceString.allocationSize(value.cells) +
            FfiConverterOptionalString.allocationSize(value.afterExpenses)
    )

    override fun write(value: ReportRow, buf: ByteBuffer) {
            FfiConverterString.write(value.uid, buf)
            FfiConverterSequenceString.write(value.cells, buf)
            FfiConverterOptionalString.write(value.afterExpenses, buf)
    }
}
