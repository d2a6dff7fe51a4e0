/*
 * Converts a TaxRateListRow to and from a ByteBuffer as one Long followed by six strings, with no
 * tag or field names of its own. The values are matched only by position. read passes them to the
 * constructor in the order taxRateId, taxCode, taxCodeName, jurisdictionName, taxCategory,
 * taxRate, roundingKey, so that order must match the constructor's parameters and the order write
 * emits.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxRateListRow: FfiConverterRustBuffer<TaxRateListRow> {
    override fun read(buf: ByteBuffer): TaxRateListRow {
        return TaxRateListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Adds up each field's own size so a caller can size a buffer before calling write, and it
     * must cover exactly the fields that write puts.
     */
    override fun allocationSize(value: TaxRateListRow) = (
            FfiConverterLong.allocationSize(value.taxRateId) +
            FfiConverterString.allocationSize(value.taxCode) +
            FfiConverterString.allocationSize(value.taxCodeName) +
            FfiConverterString.allocationSize(value.jurisdictionName) +
            FfiConverterString.allocationSize(value.taxCategory) +
            FfiConverterString.allocationSize(value.taxRate) +
            FfiConverterString.allocationSize(value.roundingKey)
    )

    override fun write(value: TaxRateListRow, buf: ByteBuffer) {
            FfiConverterLong.write(value.taxRateId, buf)
            FfiConverterString.write(value.taxCode, buf)
            FfiConverterString.write(value.taxCodeName, buf)
            FfiConverterString.write(value.jurisdictionName, buf)
            FfiConverterString.write(value.taxCategory, buf)
            FfiConverterString.write(value.taxRate, buf)
            FfiConverterString.write(value.roundingKey, buf)
    }
}
