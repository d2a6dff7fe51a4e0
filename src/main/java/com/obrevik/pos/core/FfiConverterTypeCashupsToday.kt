/*
 * Converts a CashupsToday to and from a byte buffer field by field, handing each of its ten fields
 * to a converter for that field's type, including optional and sequence converters for branch,
 * stale, branches, buttons and shifts. All three methods must visit the fields in the same order,
 * since the encoding holds no field names.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeCashupsToday: FfiConverterRustBuffer<CashupsToday> {
    override fun read(buf: ByteBuffer): CashupsToday {
        // The order is dayText, branch, branches, stale, buttons, done, shifts, then the three
        // ewallets flags; changing it here without the same change in write would misread the
        // buffer.
        return CashupsToday(
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterOptionalTypeStaleShiftCard.read(buf),
            FfiConverterSequenceTypeShiftButton.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeShiftCard.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The optional and sequence converters each report their own size, so the total grows with the
     * number of branches, buttons and shifts.
     */
    override fun allocationSize(value: CashupsToday) = (
            FfiConverterString.allocationSize(value.`dayText`) +
            FfiConverterOptionalTypeChoice.allocationSize(value.`branch`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`branches`) +
            FfiConverterOptionalTypeStaleShiftCard.allocationSize(value.`stale`) +
            FfiConverterSequenceTypeShiftButton.allocationSize(value.`buttons`) +
            FfiConverterBoolean.allocationSize(value.`done`) +
            FfiConverterSequenceTypeShiftCard.allocationSize(value.`shifts`) +
            FfiConverterBoolean.allocationSize(value.`ewalletsNone`) +
            FfiConverterBoolean.allocationSize(value.`ewalletsCanSettings`) +
            FfiConverterBoolean.allocationSize(value.`ewalletsHere`)
    )

    override fun write(value: CashupsToday, buf: ByteBuffer) {
        FfiConverterString.write(value.`dayText`, buf)
        FfiConverterOptionalTypeChoice.write(value.`branch`, buf)
        FfiConverterSequenceTypeChoice.write(value.`branches`, buf)
        FfiConverterOptionalTypeStaleShiftCard.write(value.`stale`, buf)
        FfiConverterSequenceTypeShiftButton.write(value.`buttons`, buf)
        FfiConverterBoolean.write(value.`done`, buf)
        FfiConverterSequenceTypeShiftCard.write(value.`shifts`, buf)
        FfiConverterBoolean.write(value.`ewalletsNone`, buf)
        FfiConverterBoolean.write(value.`ewalletsCanSettings`, buf)
        FfiConverterBoolean.write(value.`ewalletsHere`, buf)
    }
}
