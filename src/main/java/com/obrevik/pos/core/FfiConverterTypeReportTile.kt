/*
 * Converts a ReportTile to and from a ByteBuffer field by field, using nested converters for its
 * list of ReportTileRow entries and its list of BirFormLink entries. As a result, one tile's
 * encoding contains the full encoding of each of its rows. All three methods share the order
 * subject, icon, titleKey, classes, rows, slots, bir, records.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportTile: FfiConverterRustBuffer<ReportTile> {
    override fun read(buf: ByteBuffer): ReportTile {
        // classes and slots are both string lists placed by position, so their relative order has
        // to match both the constructor and write.
        return ReportTile(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeReportTileRow.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeBirFormLink.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ReportTile) = (
            FfiConverterString.allocationSize(value.subject) +
            FfiConverterString.allocationSize(value.icon) +
            FfiConverterString.allocationSize(value.titleKey) +
            FfiConverterSequenceString.allocationSize(value.classes) +
            FfiConverterSequenceTypeReportTileRow.allocationSize(value.rows) +
            FfiConverterSequenceString.allocationSize(value.slots) +
            FfiConverterSequenceTypeBirFormLink.allocationSize(value.bir) +
            FfiConverterBoolean.allocationSize(value.records)
    )

    override fun write(value: ReportTile, buf: ByteBuffer) {
            FfiConverterString.write(value.subject, buf)
            FfiConverterString.write(value.icon, buf)
            FfiConverterString.write(value.titleKey, buf)
            FfiConverterSequenceString.write(value.classes, buf)
            FfiConverterSequenceTypeReportTileRow.write(value.rows, buf)
            FfiConverterSequenceString.write(value.slots, buf)
            FfiConverterSequenceTypeBirFormLink.write(value.bir, buf)
            // records is written last, so read must also take it last, after the bir list.
            FfiConverterBoolean.write(value.records, buf)
    }
}
