/*
 * Moves a DraftPage across the byte-buffer boundary by handing each of its twenty-four fields to a
 * converter for that field's type. read rebuilds the object positionally, allocationSize totals
 * each field's encoded size so the buffer can be allocated up front, and write emits the fields in
 * the identical order. Nested collections go through their own sequence converters: Long values
 * for receivings, page messages for problems, DraftCheckPage entries for pages and DraftLine
 * entries for lines.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftPage: FfiConverterRustBuffer<DraftPage> {
    /**
     * Positional construction ties this order to the DraftPage constructor. The four nullable
     * fields sit at positions twelve, fourteen, sixteen and twenty-one, and each must be read with
     * the optional converter, because the plain String converter reads a different layout.
     */
    override fun read(buf: ByteBuffer): DraftPage {
        return DraftPage(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypePageMessage.read(buf),
            FfiConverterSequenceTypeDraftCheckPage.read(buf),
            FfiConverterSequenceTypeDraftLine.read(buf),
        )
    }

    /**
     * A change to any field's converter in write must be mirrored here; a term that disagrees with
     * what write emits produces a wrong buffer size for the whole page.
     */
    override fun allocationSize(value: DraftPage) = (
            FfiConverterLong.allocationSize(value.`draftId`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterString.allocationSize(value.`supplierName`) +
            FfiConverterString.allocationSize(value.`drNo`) +
            FfiConverterString.allocationSize(value.`drDate`) +
            FfiConverterString.allocationSize(value.`locationName`) +
            FfiConverterString.allocationSize(value.`instruction`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`uploadedBy`) +
            FfiConverterString.allocationSize(value.`uploadedAt`) +
            FfiConverterOptionalString.allocationSize(value.`changedBy`) +
            FfiConverterString.allocationSize(value.`changedAt`) +
            FfiConverterOptionalString.allocationSize(value.`submittedBy`) +
            FfiConverterString.allocationSize(value.`submittedAt`) +
            FfiConverterOptionalString.allocationSize(value.`approvedBy`) +
            FfiConverterString.allocationSize(value.`approvedAt`) +
            FfiConverterString.allocationSize(value.`reason`) +
            FfiConverterSequenceLong.allocationSize(value.`receivings`) +
            FfiConverterBoolean.allocationSize(value.`canApprove`) +
            FfiConverterOptionalString.allocationSize(value.`refusal`) +
            FfiConverterSequenceTypePageMessage.allocationSize(value.`problems`) +
            FfiConverterSequenceTypeDraftCheckPage.allocationSize(value.`pages`) +
            FfiConverterSequenceTypeDraftLine.allocationSize(value.`lines`)
    )

    override fun write(value: DraftPage, buf: ByteBuffer) {
        FfiConverterLong.write(value.`draftId`, buf)
        FfiConverterString.write(value.`label`, buf)
        FfiConverterString.write(value.`status`, buf)
        FfiConverterString.write(value.`supplierName`, buf)
        FfiConverterString.write(value.`drNo`, buf)
        FfiConverterString.write(value.`drDate`, buf)
        FfiConverterString.write(value.`locationName`, buf)
        FfiConverterString.write(value.`instruction`, buf)
        FfiConverterString.write(value.`total`, buf)
        FfiConverterString.write(value.`uploadedBy`, buf)
        FfiConverterString.write(value.`uploadedAt`, buf)
        // changedBy, submittedBy and approvedBy may be null and use the optional converter, while
        // their paired timestamps changedAt, submittedAt and approvedAt are written as plain
        // non-optional strings.
        FfiConverterOptionalString.write(value.`changedBy`, buf)
        FfiConverterString.write(value.`changedAt`, buf)
        FfiConverterOptionalString.write(value.`submittedBy`, buf)
        FfiConverterString.write(value.`submittedAt`, buf)
        FfiConverterOptionalString.write(value.`approvedBy`, buf)
        FfiConverterString.write(value.`approvedAt`, buf)
        FfiConverterString.write(value.`reason`, buf)
        // receivings, problems, pages and lines are sequences whose encoded size grows with their
        // length, which is why allocationSize has to be computed for each value rather than held
        // as a constant.
        FfiConverterSequenceLong.write(value.`receivings`, buf)
        FfiConverterBoolean.write(value.`canApprove`, buf)
        // refusal is the only nullable field after canApprove, so it uses the optional converter
        // like the three actor fields above.
        FfiConverterOptionalString.write(value.`refusal`, buf)
        FfiConverterSequenceTypePageMessage.write(value.`problems`, buf)
        FfiConverterSequenceTypeDraftCheckPage.write(value.`pages`, buf)
        // lines is written last, so its elements, each a full DraftLine of eighteen fields, follow
        // every page-level field in the buffer.
        FfiConverterSequenceTypeDraftLine.write(value.`lines`, buf)
    }
}
