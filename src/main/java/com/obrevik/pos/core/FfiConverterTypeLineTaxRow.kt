/*
 * Converts a LineTaxRow to and from a flat sequence of bytes in a ByteBuffer, one field after
 * another with no names or tags between them. read rebuilds the record, allocationSize totals the
 * bytes that write will need, and write emits the fields. All three walk the same twelve fields in
 * the same order. Any reordered, added or removed field must therefore change in all three, and in
 * whatever reads these bytes on the far side.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLineTaxRow: FfiConverterRustBuffer<LineTaxRow> {
    override fun read(buf: ByteBuffer): LineTaxRow {
        // Arguments bind by position to LineTaxRow's constructor, so they must follow the order
        // write uses: itemId, line, name, percent, taxType, roundingCode, cascadeSequence and
        // amount, then the four optional ids.
        return LineTaxRow(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    override fun allocationSize(value: LineTaxRow) = (
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterLong.allocationSize(value.line) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.percent) +
            FfiConverterLong.allocationSize(value.taxType) +
            FfiConverterLong.allocationSize(value.roundingCode) +
            FfiConverterLong.allocationSize(value.cascadeSequence) +
            FfiConverterString.allocationSize(value.amount) +
            FfiConverterOptionalLong.allocationSize(value.salesTaxCodeId) +
            FfiConverterOptionalLong.allocationSize(value.jurisdictionId) +
            FfiConverterOptionalLong.allocationSize(value.taxCategoryId) +
            FfiConverterOptionalLong.allocationSize(value.taxGroupSequence)
    )

    override fun write(value: LineTaxRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.itemId, buf)
        FfiConverterLong.write(value.line, buf)
        FfiConverterString.write(value.name, buf)
        // percent and amount travel as strings, not numbers, so this converter does no rounding or
        // scale handling of its own.
        FfiConverterString.write(value.percent, buf)
        FfiConverterLong.write(value.taxType, buf)
        FfiConverterLong.write(value.roundingCode, buf)
        FfiConverterLong.write(value.cascadeSequence, buf)
        FfiConverterString.write(value.amount, buf)
        // The last four fields are nullable, so each goes through FfiConverterOptionalLong, and
        // allocationSize asks that converter for each one's size.
        FfiConverterOptionalLong.write(value.salesTaxCodeId, buf)
        FfiConverterOptionalLong.write(value.jurisdictionId, buf)
        FfiConverterOptionalLong.write(value.taxCategoryId, buf)
        FfiConverterOptionalLong.write(value.taxGroupSequence, buf)
    }
}
