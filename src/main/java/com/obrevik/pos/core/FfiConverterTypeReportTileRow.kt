/*
 * Reads and writes a ReportTileRow, the element type of a tile's rows list, as three strings, a
 * string list and a list of ReportViewLink values, in the same order in each method.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportTileRow: FfiConverterRustBuffer<ReportTileRow> {
    override fun read(buf: ByteBuffer): ReportTileRow {
        // row, labelKey and hintKey are all plain strings, so only their position here ties each
        // value to the right constructor parameter.
        return ReportTileRow(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeReportViewLink.read(buf),
        )
    }

    override fun allocationSize(value: ReportTileRow) = (
            FfiConverterString.allocationSize(value.row) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterString.allocationSize(value.hintKey) +
            FfiConverterSequenceString.allocationSize(value.aliases) +
            FfiConverterSequenceTypeReportViewLink.allocationSize(value.views)
    )

    override fun write(value: ReportTileRow, buf: ByteBuffer) {
            FfiConverterString.write(value.row, buf)
            FfiConverterString.write(value.labelKey, buf)
            FfiConverterString.write(value.hintKey, buf)
            FfiConverterSequenceString.write(value.aliases, buf)
            FfiConverterSequenceTypeReportViewLink.write(value.views, buf)
    }
}
