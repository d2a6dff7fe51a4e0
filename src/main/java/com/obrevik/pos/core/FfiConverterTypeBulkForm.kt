/*
 * Encodes and decodes a BulkForm by passing each of its ten fields, in one fixed order, to that
 * field's own converter. The fields member is handled by the nested BulkFields converter. read
 * consumes the buffer in exactly the order that write produces it, and allocationSize adds up the
 * same ten pieces.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBulkForm: FfiConverterRustBuffer<BulkForm> {
    override fun read(buf: ByteBuffer): BulkForm {
        // Arguments are positional, so the order itemIds, fields, tax2Open, suppliers, categories,
        // currencySymbol, currencyAfter, coverMarks, errors, coverReady must follow the BulkForm
        // constructor.
        return BulkForm(
            FfiConverterSequenceLong.read(buf),
            FfiConverterTypeBulkFields.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeCoverMark.read(buf),
            FfiConverterSequenceTypeFieldError.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The fields entry recurses into FfiConverterTypeBulkFields.allocationSize, so any change
     * there also changes this total.
     */
    override fun allocationSize(value: BulkForm) = (
            FfiConverterSequenceLong.allocationSize(value.itemIds) +
            FfiConverterTypeBulkFields.allocationSize(value.fields) +
            FfiConverterBoolean.allocationSize(value.tax2Open) +
            FfiConverterSequenceTypeChoice.allocationSize(value.suppliers) +
            FfiConverterSequenceString.allocationSize(value.categories) +
            FfiConverterString.allocationSize(value.currencySymbol) +
            FfiConverterBoolean.allocationSize(value.currencyAfter) +
            FfiConverterSequenceTypeCoverMark.allocationSize(value.coverMarks) +
            FfiConverterSequenceTypeFieldError.allocationSize(value.errors) +
            FfiConverterBoolean.allocationSize(value.coverReady)
    )

    override fun write(value: BulkForm, buf: ByteBuffer) {
            FfiConverterSequenceLong.write(value.itemIds, buf)
            FfiConverterTypeBulkFields.write(value.fields, buf)
            FfiConverterBoolean.write(value.tax2Open, buf)
            FfiConverterSequenceTypeChoice.write(value.suppliers, buf)
            FfiConverterSequenceString.write(value.categories, buf)
            // currencySymbol goes through the non-optional string converter, unlike the text
            // fields inside BulkFields, so it is always present in the encoding.
            FfiConverterString.write(value.currencySymbol, buf)
            FfiConverterBoolean.write(value.currencyAfter, buf)
            FfiConverterSequenceTypeCoverMark.write(value.coverMarks, buf)
            FfiConverterSequenceTypeFieldError.write(value.errors, buf)
            FfiConverterBoolean.write(value.coverReady, buf)
    }
}
