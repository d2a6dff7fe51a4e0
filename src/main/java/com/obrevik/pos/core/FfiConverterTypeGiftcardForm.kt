/*
 * Serializes a GiftcardForm as an optional giftcardId, the nested GiftcardFields, a list of form
 * errors, the series flag, the currency symbol, and the currencyAfter and canSuggest flags. read
 * rebuilds the form from the same sequence and hands the nested fields to
 * FfiConverterTypeGiftcardFields, so their bytes sit inline between the id and the errors.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardForm: FfiConverterRustBuffer<GiftcardForm> {
    /**
     * The three booleans share a type, so their positions here (fourth, sixth and seventh) are the
     * only thing that tells series, currencyAfter and canSuggest apart.
     */
    override fun read(buf: ByteBuffer): GiftcardForm {
        return GiftcardForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeGiftcardFields.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: GiftcardForm) = (
            FfiConverterOptionalLong.allocationSize(value.giftcardId) +
            FfiConverterTypeGiftcardFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeFormError.allocationSize(value.errors) +
            FfiConverterBoolean.allocationSize(value.series) +
            FfiConverterString.allocationSize(value.currencySymbol) +
            FfiConverterBoolean.allocationSize(value.currencyAfter) +
            FfiConverterBoolean.allocationSize(value.canSuggest)
    )

    override fun write(value: GiftcardForm, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.giftcardId, buf)
            FfiConverterTypeGiftcardFields.write(value.fields, buf)
            FfiConverterSequenceTypeFormError.write(value.errors, buf)
            FfiConverterBoolean.write(value.series, buf)
            FfiConverterString.write(value.currencySymbol, buf)
            FfiConverterBoolean.write(value.currencyAfter, buf)
            FfiConverterBoolean.write(value.canSuggest, buf)
    }
}
