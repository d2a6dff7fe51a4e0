/*
 * Encodes a TaxCodesSaved result as a saved flag, a Toast and a TaxCodesTab. It follows the same
 * layout as TaxCategoriesSaved, with the tax-code tab nested last.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxCodesSaved : FfiConverterRustBuffer<TaxCodesSaved> {
    override fun read(buf: ByteBuffer): TaxCodesSaved {
        return TaxCodesSaved(
            FfiConverterBoolean.read(buf),
            FfiConverterTypeToast.read(buf),
            FfiConverterTypeTaxCodesTab.read(buf),
        )
    }

    /**
     * The total adds the three parts, so the nested tab's rows and errors are counted through
     * TaxCodesTab's converter.
     */
    override fun allocationSize(value: TaxCodesSaved) = (
            FfiConverterBoolean.allocationSize(value.`saved`) +
            FfiConverterTypeToast.allocationSize(value.`toast`) +
            FfiConverterTypeTaxCodesTab.allocationSize(value.`tab`)
    )

    override fun write(value: TaxCodesSaved, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`saved`, buf)
        FfiConverterTypeToast.write(value.`toast`, buf)
        FfiConverterTypeTaxCodesTab.write(value.`tab`, buf)
    }
}
