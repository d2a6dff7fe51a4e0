package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * taxRateId is optional. When absent, it encodes as a single flag byte with no Long after it.
 */
object FfiConverterTypeTaxRateForm: FfiConverterRustBuffer<TaxRateForm> {
    override fun read(buf: ByteBuffer): TaxRateForm {
        // codes, categories and jurisdictions share one Choice type. Swapping their order between
        // read and write misassigns the lists without raising any error.
        return TaxRateForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeTaxRateFields.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeTaxChoice.read(buf),
        )
    }

    override fun allocationSize(value: TaxRateForm) = (
            FfiConverterOptionalLong.allocationSize(value.taxRateId) +
            FfiConverterTypeTaxRateFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeFormError.allocationSize(value.errors) +
            FfiConverterSequenceTypeChoice.allocationSize(value.codes) +
            FfiConverterSequenceTypeChoice.allocationSize(value.categories) +
            FfiConverterSequenceTypeChoice.allocationSize(value.jurisdictions) +
            FfiConverterSequenceTypeTaxChoice.allocationSize(value.rounding)
    )

    /**
     * fields is written inline through TaxRateFields' own converter, so changing that layout also
     * changes this one.
     */
    override fun write(value: TaxRateForm, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.taxRateId, buf)
            FfiConverterTypeTaxRateFields.write(value.fields, buf)
            FfiConverterSequenceTypeFormError.write(value.errors, buf)
            FfiConverterSequenceTypeChoice.write(value.codes, buf)
            FfiConverterSequenceTypeChoice.write(value.categories, buf)
            FfiConverterSequenceTypeChoice.write(value.jurisdictions, buf)
            FfiConverterSequenceTypeTaxChoice.write(value.rounding, buf)
    }
}
