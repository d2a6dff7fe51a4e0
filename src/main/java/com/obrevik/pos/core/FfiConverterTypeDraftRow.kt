/*
 * Encodes a DraftRow summary for the byte buffer and decodes it back. The fields are a Long
 * draftId, five strings, a Long lines value, three more strings and a Boolean overdue flag, always
 * in that sequence. The three methods share nothing but this field order, and the DraftRow
 * constructor's parameter order must match it for read to work.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftRow: FfiConverterRustBuffer<DraftRow> {
    override fun read(buf: ByteBuffer): DraftRow {
        return DraftRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Unlike DraftPage, which carries a full list of DraftLine entries, this record holds lines as
     * a single Long, so its size changes only with the lengths of its string fields.
     */
    override fun allocationSize(value: DraftRow) = (
            FfiConverterLong.allocationSize(value.`draftId`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterString.allocationSize(value.`drNo`) +
            FfiConverterString.allocationSize(value.`drDate`) +
            FfiConverterString.allocationSize(value.`supplierName`) +
            FfiConverterString.allocationSize(value.`locationName`) +
            FfiConverterLong.allocationSize(value.`lines`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`uploadedBy`) +
            FfiConverterString.allocationSize(value.`uploadedAt`) +
            FfiConverterBoolean.allocationSize(value.`overdue`)
    )

    /**
     * The buffer passed in must already have room for allocationSize(value) bytes, since write
     * performs no size check of its own. Fields go out from draftId to overdue in the same order
     * that read expects.
     */
    override fun write(value: DraftRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.`draftId`, buf)
        FfiConverterString.write(value.`status`, buf)
        FfiConverterString.write(value.`drNo`, buf)
        FfiConverterString.write(value.`drDate`, buf)
        FfiConverterString.write(value.`supplierName`, buf)
        FfiConverterString.write(value.`locationName`, buf)
        FfiConverterLong.write(value.`lines`, buf)
        FfiConverterString.write(value.`total`, buf)
        FfiConverterString.write(value.`uploadedBy`, buf)
        FfiConverterString.write(value.`uploadedAt`, buf)
        FfiConverterBoolean.write(value.`overdue`, buf)
    }
}
