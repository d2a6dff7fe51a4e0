/*
 * Moves a ClosingForm record across the native boundary as a flat byte sequence of its twenty
 * fields, handing each field to the converter for its type. write lays the fields into a
 * ByteBuffer in one fixed order. allocationSize sums the per-field sizes so the buffer can be
 * sized beforehand. read takes the same order back into the constructor. The three methods share
 * no state and agree only on field order and field converters, so all three must change together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [ClosingForm] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeClosingForm: FfiConverterRustBuffer<ClosingForm> {
    /**
     * Arguments are passed by position, so each read must sit at the index of the matching
     * constructor parameter. Swapping two String reads, such as openingText and openedText, would
     * still decode without error but put the text into the wrong fields.
     */
    override fun read(buf: ByteBuffer): ClosingForm {
        return ClosingForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeDenominationLine.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeDrawerFigures.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterSequenceTypeWalletToCount.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is exact only if each term uses the same converter as the matching write below. If
     * a term is left out, the estimate falls short of the bytes that write actually puts.
     */
    override fun allocationSize(value: ClosingForm) = (
            FfiConverterOptionalLong.allocationSize(value.`cashupId`) +
            FfiConverterLong.allocationSize(value.`shift`) +
            FfiConverterBoolean.allocationSize(value.`stillOpen`) +
            FfiConverterString.allocationSize(value.`openingText`) +
            FfiConverterString.allocationSize(value.`openedText`) +
            FfiConverterString.allocationSize(value.`openedBy`) +
            FfiConverterString.allocationSize(value.`countedText`) +
            FfiConverterBoolean.allocationSize(value.`locked`) +
            FfiConverterSequenceTypeDenominationLine.allocationSize(value.`denominations`) +
            FfiConverterString.allocationSize(value.`countTotal`) +
            FfiConverterBoolean.allocationSize(value.`gcashAsked`) +
            FfiConverterString.allocationSize(value.`gcashText`) +
            FfiConverterTypeDrawerFigures.allocationSize(value.`figures`) +
            FfiConverterString.allocationSize(value.`remark`) +
            FfiConverterBoolean.allocationSize(value.`remarkShown`) +
            FfiConverterString.allocationSize(value.`state`) +
            FfiConverterSequenceTypeFormError.allocationSize(value.`errors`) +
            FfiConverterSequenceTypeWalletToCount.allocationSize(value.`wallets`) +
            FfiConverterString.allocationSize(value.`currencySymbol`) +
            FfiConverterBoolean.allocationSize(value.`currencyAfter`)
    )

    /**
     * Nested values such as denominations, figures, errors and wallets are written inline by their
     * own converters at their place in the sequence. This order therefore defines the layout that
     * read at the top of this object expects.
     */
    override fun write(value: ClosingForm, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.`cashupId`, buf)
        FfiConverterLong.write(value.`shift`, buf)
        FfiConverterBoolean.write(value.`stillOpen`, buf)
        FfiConverterString.write(value.`openingText`, buf)
        FfiConverterString.write(value.`openedText`, buf)
        FfiConverterString.write(value.`openedBy`, buf)
        FfiConverterString.write(value.`countedText`, buf)
        FfiConverterBoolean.write(value.`locked`, buf)
        FfiConverterSequenceTypeDenominationLine.write(value.`denominations`, buf)
        FfiConverterString.write(value.`countTotal`, buf)
        FfiConverterBoolean.write(value.`gcashAsked`, buf)
        FfiConverterString.write(value.`gcashText`, buf)
        FfiConverterTypeDrawerFigures.write(value.`figures`, buf)
        FfiConverterString.write(value.`remark`, buf)
        FfiConverterBoolean.write(value.`remarkShown`, buf)
        FfiConverterString.write(value.`state`, buf)
        FfiConverterSequenceTypeFormError.write(value.`errors`, buf)
        FfiConverterSequenceTypeWalletToCount.write(value.`wallets`, buf)
        FfiConverterString.write(value.`currencySymbol`, buf)
        FfiConverterBoolean.write(value.`currencyAfter`, buf)
    }
}
