/*
 * Carries a page of item list rows, together with the query state that produced it, across the
 * ByteBuffer as seventeen fields written back to back. No count or tag is written for the record
 * itself. read, allocationSize and write each walk the same field sequence. read passes values to
 * the ItemsList constructor by position, so any added, removed or moved field must change all
 * three together, or later fields decode from the wrong bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemsList: FfiConverterRustBuffer<ItemsList> {
    override fun read(buf: ByteBuffer): ItemsList {
        // Arguments are positional, starting with the row list. Reordering same-typed neighbours,
        // such as the four consecutive Longs, would still decode without error but would silently
        // swap their values.
        return ItemsList(
            FfiConverterSequenceTypeItemListRow.read(buf),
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
            FfiConverterLong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Each term pairs with one write call below, in the same order.
     */
    override fun allocationSize(value: ItemsList) = (
        FfiConverterSequenceTypeItemListRow.allocationSize(value.rows)
        + FfiConverterLong.allocationSize(value.total)
        + FfiConverterString.allocationSize(value.sort)
        + FfiConverterString.allocationSize(value.order)
        + FfiConverterBoolean.allocationSize(value.sorted)
        + FfiConverterString.allocationSize(value.search)
        + FfiConverterLong.allocationSize(value.limit)
        + FfiConverterLong.allocationSize(value.offset)
        + FfiConverterLong.allocationSize(value.page)
        + FfiConverterLong.allocationSize(value.pages)
        + FfiConverterSequenceLong.allocationSize(value.pageLinks)
        + FfiConverterSequenceLong.allocationSize(value.pageSizes)
        + FfiConverterLong.allocationSize(value.locationId)
        + FfiConverterSequenceString.allocationSize(value.filters)
        + FfiConverterString.allocationSize(value.status)
        + FfiConverterBoolean.allocationSize(value.filtered)
        + FfiConverterBoolean.allocationSize(value.narrowed)
    )

    override fun write(value: ItemsList, buf: ByteBuffer) {
        FfiConverterSequenceTypeItemListRow.write(value.rows, buf)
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
        // locationId is written as a plain Long here, unlike the optional one in ItemsQuery, so
        // its encoding never depends on whether a location is present.
        FfiConverterLong.write(value.locationId, buf)
        FfiConverterSequenceString.write(value.filters, buf)
        FfiConverterString.write(value.status, buf)
        FfiConverterBoolean.write(value.filtered, buf)
        FfiConverterBoolean.write(value.narrowed, buf)
    }
}
