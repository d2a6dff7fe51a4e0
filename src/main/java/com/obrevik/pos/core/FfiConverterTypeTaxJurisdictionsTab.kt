package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Rows come before errors. Each sequence carries its own count, so an empty list still writes its
 * count prefix.
 */
object FfiConverterTypeTaxJurisdictionsTab: FfiConverterRustBuffer<TaxJurisdictionsTab> {
    override fun read(buf: ByteBuffer): TaxJurisdictionsTab {
        return TaxJurisdictionsTab(
            FfiConverterSequenceTypeTaxJurisdictionRow.read(buf),
            FfiConverterSequenceTypeTabError.read(buf),
        )
    }

    override fun allocationSize(value: TaxJurisdictionsTab) = (
            FfiConverterSequenceTypeTaxJurisdictionRow.allocationSize(value.rows) +
            FfiConverterSequenceTypeTabError.allocationSize(value.errors)
    )

    override fun write(value: TaxJurisdictionsTab, buf: ByteBuffer) {
            FfiConverterSequenceTypeTaxJurisdictionRow.write(value.rows, buf)
            FfiConverterSequenceTypeTabError.write(value.errors, buf)
    }
}
