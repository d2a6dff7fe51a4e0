/*
 * Converts a paged GiftcardsList result to and from a buffer: the rows plus the total, sort,
 * search and paging state. The three methods visit the thirteen fields in one fixed order. Rows go
 * to the row sequence converter, and pageLinks and pageSizes go to a Long sequence converter. No
 * field names are written, so adding, removing or reordering a field must be done the same way in
 * read, write and allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardsList : FfiConverterRustBuffer<GiftcardsList> {
  override fun read(buf: ByteBuffer) =
        GiftcardsList(
            rows = FfiConverterSequenceTypeGiftcardListRow.read(buf),
            total = FfiConverterLong.read(buf),
            sort = FfiConverterString.read(buf),
            order = FfiConverterString.read(buf),
            sorted = FfiConverterBoolean.read(buf),
            search = FfiConverterString.read(buf),
            limit = FfiConverterLong.read(buf),
            offset = FfiConverterLong.read(buf),
            page = FfiConverterLong.read(buf),
            pages = FfiConverterLong.read(buf),
            pageLinks = FfiConverterSequenceLong.read(buf),
            pageSizes = FfiConverterSequenceLong.read(buf),
            narrowed = FfiConverterBoolean.read(buf),
            )

    /**
     * The size is the plain sum of each field's own size, so a buffer allocated from it fits write
     * exactly; a field left out here but written below would overflow that buffer.
     */
    override fun allocationSize(value: GiftcardsList) =
        (
                FfiConverterSequenceTypeGiftcardListRow.allocationSize(value.rows) +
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

    override fun write(value: GiftcardsList, buf: ByteBuffer) {
                // Rows come first, so the position of every later field depends on how many bytes
                // the row sequence takes.
                FfiConverterSequenceTypeGiftcardListRow.write(value.rows, buf)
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
