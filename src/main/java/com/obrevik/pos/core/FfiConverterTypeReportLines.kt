/*
 * Writes and reads a ReportLines as columns, rows, sorts and an optional rewards grid, each
 * through its own converter and in one shared order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportLines: FfiConverterRustBuffer<ReportLines> {
    override fun read(buf: ByteBuffer): ReportLines {
        // rows and sorts have the same type, so only their position tells them apart. rewards is
        // the only field that may be null, and it is handed to the optional converter as it is.
        return ReportLines(
            FfiConverterSequenceTypeReportColumn.read(buf),
            FfiConverterSequenceSequenceString.read(buf),
            FfiConverterSequenceSequenceString.read(buf),
            FfiConverterOptionalSequenceSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: ReportLines) = (
            FfiConverterSequenceTypeReportColumn.allocationSize(value.columns) +
            FfiConverterSequenceSequenceString.allocationSize(value.rows) +
            FfiConverterSequenceSequenceString.allocationSize(value.sorts) +
            FfiConverterOptionalSequenceSequenceString.allocationSize(value.rewards)
    )

    override fun write(value: ReportLines, buf: ByteBuffer) {
            FfiConverterSequenceTypeReportColumn.write(value.columns, buf)
            FfiConverterSequenceSequenceString.write(value.rows, buf)
            FfiConverterSequenceSequenceString.write(value.sorts, buf)
            FfiConverterOptionalSequenceSequenceString.write(value.rewards, buf)
    }
}
