/*
 * Encodes a TaxCodesTab as its TaxCodeRow sequence followed by its TabError sequence.
 * TaxCodesSaved's converter writes this encoding as its last part.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxCodesTab : FfiConverterRustBuffer<TaxCodesTab> {
    override fun read(buf: ByteBuffer): TaxCodesTab {
        return TaxCodesTab(
            FfiConverterSequenceTypeTaxCodeRow.read(buf),
            FfiConverterSequenceTypeTabError.read(buf),
        )
    }

    override fun allocationSize(value: TaxCodesTab) = (
            FfiConverterSequenceTypeTaxCodeRow.allocationSize(value.`rows`) +
            FfiConverterSequenceTypeTabError.allocationSize(value.`errors`)
    )

    /**
     * Rows go before errors because read expects that order, so swapping these two lines breaks
     * decoding.
     */
    override fun write(value: TaxCodesTab, buf: ByteBuffer) {
        FfiConverterSequenceTypeTaxCodeRow.write(value.`rows`, buf)
        FfiConverterSequenceTypeTabError.write(value.`errors`, buf)
    }
}
