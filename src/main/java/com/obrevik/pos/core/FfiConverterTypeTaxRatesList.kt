/*
 * Serializes the TaxRatesList page result. First comes a sequence of TaxRateListRow, which is
 * delegated to the sequence converter. After it come the total, sorting, search and paging values,
 * two Long sequences and a final Boolean. The encoding holds no field names, so read's thirteen
 * positional constructor arguments, allocationSize's thirteen terms and write's thirteen calls
 * must stay in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxRatesList: FfiConverterRustBuffer<TaxRatesList> {
    /**
     * Neighbouring fields of the same type, such as the four Longs limit, offset, page and pages,
     * would not fail to decode if swapped. They would silently exchange values, so an order change
     * must be copied into all three methods.
     */
    override fun read(buf: ByteBuffer): TaxRatesList {
        return TaxRatesList(
            FfiConverterSequenceTypeTaxRateListRow.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: TaxRatesList) = (
            FfiConverterSequenceTypeTaxRateListRow.allocationSize(value.rows) +
            FfiConverterLong.allocationSize(value.total) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterBoolean.allocationSize(value.sorted) +
            FfiConverterString.allocationSize(value.search) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset) +
            FfiConverterLong.allocationSize(value.page) +
            FfiConverterLong.allocationSize(value.pages) +
            FfiConverterSequenceLong.allocationSize(value.pageLinks) +
            FfiConverterSequenceLong.allocationSize(value.pageSizes) +
            FfiConverterBoolean.allocationSize(value.narrowed)
    )

    /**
     * rows goes first, and each nested converter writes at the buffer's current position.
     * ByteBuffer puts throw BufferOverflowException when space runs out, which is why
     * allocationSize has to count every field written here.
     */
    override fun write(value: TaxRatesList, buf: ByteBuffer) {
            FfiConverterSequenceTypeTaxRateListRow.write(value.rows, buf)
            FfiConverterLong.write(value.total, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            FfiConverterBoolean.write(value.sorted, buf)
            FfiConverterString.write(value.search, buf)
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
            FfiConverterLong.write(value.page, buf)
            FfiConverterLong.write(value.pages, buf)
            FfiConverterSequenceLong.write(value.pageLinks, buf)
            FfiConverterSequenceLong.write(value.pageSizes, buf)
            FfiConverterBoolean.write(value.narrowed, buf)
    }
}
