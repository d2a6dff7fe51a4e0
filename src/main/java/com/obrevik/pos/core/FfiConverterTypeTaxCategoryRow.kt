/*
 * Reads and writes a TaxCategoryRow as three consecutive strings, id, taxCategory and
 * taxGroupSequence, adding nothing of its own between them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxCategoryRow : FfiConverterRustBuffer<TaxCategoryRow> {
    /**
     * The reads are positional, so the row is rebuilt correctly only while its constructor order
     * matches write's order of id, taxCategory, taxGroupSequence.
     */
    override fun read(buf: ByteBuffer): TaxCategoryRow {
        return TaxCategoryRow(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TaxCategoryRow) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`taxCategory`) +
            FfiConverterString.allocationSize(value.`taxGroupSequence`)
    )

    override fun write(value: TaxCategoryRow, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`taxCategory`, buf)
        FfiConverterString.write(value.`taxGroupSequence`, buf)
    }
}
