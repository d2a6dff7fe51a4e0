/*
 * Encodes a ReportColumn into a ByteBuffer and decodes it back, one field after another in a fixed
 * order: key, title, then the sortable, visible and numeric flags. allocationSize gives the byte
 * count that write fills, and read must take the fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportColumn: FfiConverterRustBuffer<ReportColumn> {
    override fun read(buf: ByteBuffer): ReportColumn {
        // Arguments are positional, so the three Boolean reads become sortable, visible and
        // numeric only by their order, and swapping two of them still compiles.
        return ReportColumn(
            FfiConverterString.read(buf),
            FfiConverterTypeWordPart.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ReportColumn) = (
            FfiConverterString.allocationSize(value.key) +
            FfiConverterTypeWordPart.allocationSize(value.title) +
            FfiConverterBoolean.allocationSize(value.sortable) +
            FfiConverterBoolean.allocationSize(value.visible) +
            FfiConverterBoolean.allocationSize(value.numeric)
    )

    override fun write(value: ReportColumn, buf: ByteBuffer) {
            FfiConverterString.write(value.key, buf)
            FfiConverterTypeWordPart.write(value.title, buf)
            FfiConverterBoolean.write(value.sortable, buf)
            FfiConverterBoolean.write(value.visible, buf)
            FfiConverterBoolean.write(value.numeric, buf)
    }
}
