/*
 * Converts a StockCard to and from a ByteBuffer as fifteen fields in a fixed order: item identity
 * strings, a sequence of StockAt entries, a second locationId with its quantityText, a sequence of
 * StockDay entries, five Long paging values, and two Long sequences. Nested sequences are handed
 * to their own converters, so the size of a StockCard grows with the number of locations, days,
 * page links and page sizes it holds.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStockCard : FfiConverterRustBuffer<StockCard> {
    override fun read(buf: ByteBuffer): StockCard {
        // Each sequence is read in full before the next field, so a single misread entry inside
        // locations would shift every field after it.
        return StockCard(
            itemId = FfiConverterLong.read(buf),
            itemNumber = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            category = FfiConverterString.read(buf),
            locations = FfiConverterSequenceTypeStockAt.read(buf),
            locationId = FfiConverterLong.read(buf),
            quantityText = FfiConverterString.read(buf),
            days = FfiConverterSequenceTypeStockDay.read(buf),
            total = FfiConverterLong.read(buf),
            limit = FfiConverterLong.read(buf),
            offset = FfiConverterLong.read(buf),
            page = FfiConverterLong.read(buf),
            pages = FfiConverterLong.read(buf),
            pageLinks = FfiConverterSequenceLong.read(buf),
            pageSizes = FfiConverterSequenceLong.read(buf),
        )
    }

    /**
     * Total size is the plain sum of the fifteen parts; a field added to read and write but not
     * here would leave the buffer too small.
     */
    override fun allocationSize(value: StockCard) = (
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterString.allocationSize(value.itemNumber) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.category) +
            FfiConverterSequenceTypeStockAt.allocationSize(value.locations) +
            FfiConverterLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.quantityText) +
            FfiConverterSequenceTypeStockDay.allocationSize(value.days) +
            FfiConverterLong.allocationSize(value.total) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset) +
            FfiConverterLong.allocationSize(value.page) +
            FfiConverterLong.allocationSize(value.pages) +
            FfiConverterSequenceLong.allocationSize(value.pageLinks) +
            FfiConverterSequenceLong.allocationSize(value.pageSizes)
    )

    override fun write(value: StockCard, buf: ByteBuffer) {
        FfiConverterLong.write(value.itemId, buf)
        FfiConverterString.write(value.itemNumber, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.category, buf)
        FfiConverterSequenceTypeStockAt.write(value.locations, buf)
        FfiConverterLong.write(value.locationId, buf)
        FfiConverterString.write(value.quantityText, buf)
        FfiConverterSequenceTypeStockDay.write(value.days, buf)
        // The five paging Longs go out as total, limit, offset, page, pages, matching read.
        FfiConverterLong.write(value.total, buf)
        FfiConverterLong.write(value.limit, buf)
        FfiConverterLong.write(value.offset, buf)
        FfiConverterLong.write(value.page, buf)
        FfiConverterLong.write(value.pages, buf)
        FfiConverterSequenceLong.write(value.pageLinks, buf)
        FfiConverterSequenceLong.write(value.pageSizes, buf)
    }
}
