/*
 * Encodes a TaxCategoriesSaved result as a boolean saved flag, then a Toast, then a nested
 * TaxCategoriesTab. Each part is handed to its own converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxCategoriesSaved : FfiConverterRustBuffer<TaxCategoriesSaved> {
    override fun read(buf: ByteBuffer): TaxCategoriesSaved {
        return TaxCategoriesSaved(
            FfiConverterBoolean.read(buf),
            FfiConverterTypeToast.read(buf),
            FfiConverterTypeTaxCategoriesTab.read(buf),
        )
    }

    override fun allocationSize(value: TaxCategoriesSaved) = (
            FfiConverterBoolean.allocationSize(value.`saved`) +
            FfiConverterTypeToast.allocationSize(value.`toast`) +
            FfiConverterTypeTaxCategoriesTab.allocationSize(value.`tab`)
    )

    /**
     * Field order here must match read's, since the stream carries no field tags and read takes
     * the values back purely by position.
     */
    override fun write(value: TaxCategoriesSaved, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`saved`, buf)
        FfiConverterTypeToast.write(value.`toast`, buf)
        FfiConverterTypeTaxCategoriesTab.write(value.`tab`, buf)
    }
}
