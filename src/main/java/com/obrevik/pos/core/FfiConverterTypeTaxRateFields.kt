package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * All five fields, including taxRate and taxRoundingCode, cross as Strings, so this converter does
 * no numeric parsing or checking.
 */
object FfiConverterTypeTaxRateFields: FfiConverterRustBuffer<TaxRateFields> {
    override fun read(buf: ByteBuffer): TaxRateFields {
        return TaxRateFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the sum of the five string encodings; an empty string still costs its length
     * prefix.
     */
    override fun allocationSize(value: TaxRateFields) = (
            FfiConverterString.allocationSize(value.rateTaxCodeId) +
            FfiConverterString.allocationSize(value.rateTaxCategoryId) +
            FfiConverterString.allocationSize(value.rateJurisdictionId) +
            FfiConverterString.allocationSize(value.taxRate) +
            FfiConverterString.allocationSize(value.taxRoundingCode)
    )

    override fun write(value: TaxRateFields, buf: ByteBuffer) {
            FfiConverterString.write(value.rateTaxCodeId, buf)
            FfiConverterString.write(value.rateTaxCategoryId, buf)
            FfiConverterString.write(value.rateJurisdictionId, buf)
            FfiConverterString.write(value.taxRate, buf)
            FfiConverterString.write(value.taxRoundingCode, buf)
    }
}
