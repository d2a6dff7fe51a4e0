/*
 * Encodes a TaxCategoriesTab as its rows sequence followed by its errors sequence, each handled by
 * a sequence converter. TaxCategoriesSaved's converter writes this encoding as its last part.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxCategoriesTab : FfiConverterRustBuffer<TaxCategoriesTab> {
    override fun read(buf: ByteBuffer): TaxCategoriesTab {
        return TaxCategoriesTab(
            FfiConverterSequenceTypeTaxCategoryRow.read(buf),
            FfiConverterSequenceTypeTabError.read(buf),
        )
    }

    /**
     * Adds the two sequence sizes; an empty list still costs whatever its sequence converter
     * reserves for it.
     */
    override fun allocationSize(value: TaxCategoriesTab) = (
            FfiConverterSequenceTypeTaxCategoryRow.allocationSize(value.`rows`) +
            FfiConverterSequenceTypeTabError.allocationSize(value.`errors`)
    )

    override fun write(value: TaxCategoriesTab, buf: ByteBuffer) {
        FfiConverterSequenceTypeTaxCategoryRow.write(value.`rows`, buf)
        FfiConverterSequenceTypeTabError.write(value.`errors`, buf)
    }
}
