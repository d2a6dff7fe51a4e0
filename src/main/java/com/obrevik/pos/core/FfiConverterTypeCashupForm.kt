/*
 * Encodes and decodes a CashupForm in a ByteBuffer as a flat run of its fourteen fields, each
 * handled by that field type's own converter. This object writes no header of its own, so the byte
 * layout is the field order alone. That is why read, allocationSize and write must list the fields
 * in one shared order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeCashupForm : FfiConverterRustBuffer<CashupForm> {
    override fun read(buf: ByteBuffer): CashupForm {
        // Arguments reach CashupForm's constructor by position, so the Nth read fills the Nth
        // field in the order that write uses.
        return CashupForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeCashupFields.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeReconcilePanel.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up each field converter's size in the same order as write. Unlike the enum converters,
     * nothing is added for a variant tag, because none is written.
     */
    override fun allocationSize(value: CashupForm): ULong =
        (
            FfiConverterOptionalLong.allocationSize(value.`cashupId`)
                + FfiConverterTypeCashupFields.allocationSize(value.`fields`)
                + FfiConverterString.allocationSize(value.`totalText`)
                + FfiConverterSequenceTypeFormError.allocationSize(value.`errors`)
                + FfiConverterSequenceTypeChoice.allocationSize(value.`openEmployees`)
                + FfiConverterSequenceTypeChoice.allocationSize(value.`closeEmployees`)
                + FfiConverterString.allocationSize(value.`currencySymbol`)
                + FfiConverterBoolean.allocationSize(value.`currencyAfter`)
                + FfiConverterString.allocationSize(value.`dateFormat`)
                + FfiConverterString.allocationSize(value.`openDateIso`)
                + FfiConverterString.allocationSize(value.`closeDateIso`)
                + FfiConverterOptionalTypeReconcilePanel.allocationSize(value.`reconcile`)
                + FfiConverterBoolean.allocationSize(value.`countedLocked`)
                + FfiConverterBoolean.allocationSize(value.`closing`)
        )

    override fun write(value: CashupForm, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.`cashupId`, buf)
        FfiConverterTypeCashupFields.write(value.`fields`, buf)
        FfiConverterString.write(value.`totalText`, buf)
        FfiConverterSequenceTypeFormError.write(value.`errors`, buf)
        FfiConverterSequenceTypeChoice.write(value.`openEmployees`, buf)
        FfiConverterSequenceTypeChoice.write(value.`closeEmployees`, buf)
        FfiConverterString.write(value.`currencySymbol`, buf)
        FfiConverterBoolean.write(value.`currencyAfter`, buf)
        // dateFormat, openDateIso and closeDateIso all use the String converter. If two of them
        // were swapped here without the same change in read, decoding would still succeed but
        // would put, for example, the open date into closeDateIso.
        FfiConverterString.write(value.`dateFormat`, buf)
        FfiConverterString.write(value.`openDateIso`, buf)
        FfiConverterString.write(value.`closeDateIso`, buf)
        FfiConverterOptionalTypeReconcilePanel.write(value.`reconcile`, buf)
        FfiConverterBoolean.write(value.`countedLocked`, buf)
        FfiConverterBoolean.write(value.`closing`, buf)
    }
}
