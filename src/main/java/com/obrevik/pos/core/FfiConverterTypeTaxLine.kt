package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Thirteen positional fields mixing String, Long and OptionalLong. Reading the wrong type at any
 * position shifts the byte width, and every field after it is misread.
 */
object FfiConverterTypeTaxLine: FfiConverterRustBuffer<TaxLine> {
    override fun read(buf: ByteBuffer): TaxLine {
        // taxType is read as a Long here, unlike the String taxType in TaxJurisdictionRow, so the
        // two layouts cannot share a decoder.
        return TaxLine(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The fixed-width part is two Longs at 8 bytes each (16) plus four OptionalLongs. Each
     * OptionalLong is one flag byte, plus 8 when present. With all four present that is 16 + 36 =
     * 52 bytes before the strings.
     */
    override fun allocationSize(value: TaxLine) = (
            FfiConverterString.allocationSize(value.key) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.taxGroup) +
            FfiConverterLong.allocationSize(value.taxType) +
            FfiConverterString.allocationSize(value.rate) +
            FfiConverterString.allocationSize(value.basis) +
            FfiConverterString.allocationSize(value.amount) +
            FfiConverterOptionalLong.allocationSize(value.printSequence) +
            FfiConverterOptionalLong.allocationSize(value.salesTaxCodeId) +
            FfiConverterOptionalLong.allocationSize(value.jurisdictionId) +
            FfiConverterOptionalLong.allocationSize(value.taxCategoryId) +
            FfiConverterLong.allocationSize(value.roundingCode) +
            FfiConverterString.allocationSize(value.text)
    )

    /**
     * Must mirror read field for field. rate, basis and amount stay Strings, so no numeric
     * conversion happens here.
     */
    override fun write(value: TaxLine, buf: ByteBuffer) {
            FfiConverterString.write(value.key, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.taxGroup, buf)
            FfiConverterLong.write(value.taxType, buf)
            FfiConverterString.write(value.rate, buf)
            FfiConverterString.write(value.basis, buf)
            FfiConverterString.write(value.amount, buf)
            FfiConverterOptionalLong.write(value.printSequence, buf)
            FfiConverterOptionalLong.write(value.salesTaxCodeId, buf)
            FfiConverterOptionalLong.write(value.jurisdictionId, buf)
            FfiConverterOptionalLong.write(value.taxCategoryId, buf)
            FfiConverterLong.write(value.roundingCode, buf)
            FfiConverterString.write(value.text, buf)
    }
}
