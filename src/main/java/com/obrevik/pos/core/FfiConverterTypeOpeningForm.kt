/*
 * Serializes an OpeningForm as eleven fields back to back with no tag or field names: a long
 * shift, the branch name, an optional blocked long, four display strings, a FormError list, the
 * currency symbol and its placement flag, and a WalletToCount list. Fields are told apart only by
 * position, and several neighbouring fields are strings, so reordering one method without the
 * others would not fail. It would quietly put text into the wrong field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeOpeningForm: FfiConverterRustBuffer<OpeningForm> {
    override fun read(buf: ByteBuffer): OpeningForm {
        // Positions 4 to 7 are all strings (amountText, defaultText, who, whenText), so only their
        // order here maps them to the right constructor parameters.
        return OpeningForm(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeWalletToCount.read(buf),
        )
    }

    /**
     * The terms must stay in the same order and cover the same fields as write, so that the total
     * equals the bytes write emits.
     */
    override fun allocationSize(value: OpeningForm) = (
            FfiConverterLong.allocationSize(value.`shift`) +
            FfiConverterString.allocationSize(value.`branchName`) +
            FfiConverterOptionalLong.allocationSize(value.`blocked`) +
            FfiConverterString.allocationSize(value.`amountText`) +
            FfiConverterString.allocationSize(value.`defaultText`) +
            FfiConverterString.allocationSize(value.`who`) +
            FfiConverterString.allocationSize(value.`whenText`) +
            FfiConverterSequenceTypeFormError.allocationSize(value.`errors`) +
            FfiConverterString.allocationSize(value.`currencySymbol`) +
            FfiConverterBoolean.allocationSize(value.`currencyAfter`) +
            FfiConverterSequenceTypeWalletToCount.allocationSize(value.`wallets`)
    )

    override fun write(value: OpeningForm, buf: ByteBuffer) {
            FfiConverterLong.write(value.`shift`, buf)
            FfiConverterString.write(value.`branchName`, buf)
            // blocked goes through the optional-long converter, so a null value is allowed here,
            // unlike shift.
            FfiConverterOptionalLong.write(value.`blocked`, buf)
            FfiConverterString.write(value.`amountText`, buf)
            FfiConverterString.write(value.`defaultText`, buf)
            FfiConverterString.write(value.`who`, buf)
            FfiConverterString.write(value.`whenText`, buf)
            // The errors and wallets lists go through their own sequence converters, which handle
            // the element count and each element.
            FfiConverterSequenceTypeFormError.write(value.`errors`, buf)
            FfiConverterString.write(value.`currencySymbol`, buf)
            FfiConverterBoolean.write(value.`currencyAfter`, buf)
            FfiConverterSequenceTypeWalletToCount.write(value.`wallets`, buf)
    }
}
