/*
 * Serializes TaxesScreen as the tabs sequence, then the columns sequence, then the pageSize Long,
 * then the taxTypes sequence. Each nested converter reads and writes its own part of the buffer,
 * so this object only fixes the order, and read, write and allocationSize must share it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxesScreen: FfiConverterRustBuffer<TaxesScreen> {
    override fun read(buf: ByteBuffer): TaxesScreen {
        return TaxesScreen(
            FfiConverterSequenceTypeTaxTab.read(buf),
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeTaxChoice.read(buf),
        )
    }

    /**
     * The total is the sum of the four nested sizes, so it grows with the number of tabs, columns
     * and tax choices.
     */
    override fun allocationSize(value: TaxesScreen) = (
            FfiConverterSequenceTypeTaxTab.allocationSize(value.tabs) +
            FfiConverterSequenceTypeListColumn.allocationSize(value.columns) +
            FfiConverterLong.allocationSize(value.pageSize) +
            FfiConverterSequenceTypeTaxChoice.allocationSize(value.taxTypes)
    )

    override fun write(value: TaxesScreen, buf: ByteBuffer) {
            FfiConverterSequenceTypeTaxTab.write(value.tabs, buf)
            FfiConverterSequenceTypeListColumn.write(value.columns, buf)
            FfiConverterLong.write(value.pageSize, buf)
            FfiConverterSequenceTypeTaxChoice.write(value.taxTypes, buf)
    }
}
