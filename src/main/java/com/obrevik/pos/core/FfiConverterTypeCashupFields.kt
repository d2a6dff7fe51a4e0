/*
 * Serializes CashupFields, thirteen values carried mostly as Strings, into a byte buffer and back.
 * read fills the constructor positionally, allocationSize predicts the bytes write will use, and
 * write emits the fields in the same sequence. The three must stay aligned, because the format has
 * no field markers.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashupFields: FfiConverterRustBuffer<CashupFields> {
    override fun read(buf: ByteBuffer): CashupFields {
        // The eleventh value, note, is a Boolean set between two runs of Strings. Reading it as
        // any other type would throw off every later offset, including those of description and
        // denominations.
        return CashupFields(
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
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalSequenceTypeDenominationTyped.read(buf),
        )
    }

    /**
     * The only fixed-width part is 1 byte for note. The ten dates, ids and amounts before it are
     * Strings sized by their text, and denominations adds a presence byte plus the list encoding
     * when present.
     */
    override fun allocationSize(value: CashupFields) = (
            FfiConverterString.allocationSize(value.`openDate`) +
            FfiConverterString.allocationSize(value.`closeDate`) +
            FfiConverterString.allocationSize(value.`openEmployeeId`) +
            FfiConverterString.allocationSize(value.`closeEmployeeId`) +
            FfiConverterString.allocationSize(value.`openAmountCash`) +
            FfiConverterString.allocationSize(value.`transferAmountCash`) +
            FfiConverterString.allocationSize(value.`closedAmountCash`) +
            FfiConverterString.allocationSize(value.`closedAmountDue`) +
            FfiConverterString.allocationSize(value.`closedAmountCard`) +
            FfiConverterString.allocationSize(value.`closedAmountCheck`) +
            FfiConverterBoolean.allocationSize(value.`note`) +
            FfiConverterString.allocationSize(value.`description`) +
            FfiConverterOptionalSequenceTypeDenominationTyped.allocationSize(value.`denominations`)
    )

    override fun write(value: CashupFields, buf: ByteBuffer) {
        FfiConverterString.write(value.`openDate`, buf)
        FfiConverterString.write(value.`closeDate`, buf)
        FfiConverterString.write(value.`openEmployeeId`, buf)
        FfiConverterString.write(value.`closeEmployeeId`, buf)
        FfiConverterString.write(value.`openAmountCash`, buf)
        FfiConverterString.write(value.`transferAmountCash`, buf)
        FfiConverterString.write(value.`closedAmountCash`, buf)
        FfiConverterString.write(value.`closedAmountDue`, buf)
        FfiConverterString.write(value.`closedAmountCard`, buf)
        FfiConverterString.write(value.`closedAmountCheck`, buf)
        // note goes out as a Boolean here, so read and allocationSize must treat it as one too.
        FfiConverterBoolean.write(value.`note`, buf)
        FfiConverterString.write(value.`description`, buf)
        // denominations is optional, so null is encoded apart from an empty list and the two stay
        // distinct after a round trip.
        FfiConverterOptionalSequenceTypeDenominationTyped.write(value.`denominations`, buf)
    }
}
