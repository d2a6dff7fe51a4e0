/*
 * Encodes and decodes a CashupsList as eighteen fields written back to back in the FFI byte
 * buffer. It holds a sequence of CashupListRow values together with sort, search, paging, date and
 * filter fields. read rebuilds the object positionally from the buffer, and write emits the fields
 * in that same order. allocationSize sums each field's size so the buffer can be sized before
 * writing.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashupsList: FfiConverterRustBuffer<CashupsList> {
    override fun read(buf: ByteBuffer): CashupsList {
        // Runs of values of the same type are the easiest to misorder without any error. Examples
        // are the four Longs limit, offset, page and pages, the two Long sequences pageLinks and
        // pageSizes, and the two closing Booleans. Swapping any pair still compiles and decodes,
        // with the values silently exchanged.
        return CashupsList(
            FfiConverterSequenceTypeCashupListRow.read(buf),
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
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The sequence terms grow with their element count, so the required size depends on how many
     * rows, page links, page sizes and filters the list carries.
     */
    override fun allocationSize(value: CashupsList) = (
            FfiConverterSequenceTypeCashupListRow.allocationSize(value.rows) +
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
            FfiConverterString.allocationSize(value.startDate) +
            FfiConverterString.allocationSize(value.endDate) +
            FfiConverterSequenceString.allocationSize(value.filters) +
            FfiConverterString.allocationSize(value.status) +
            FfiConverterBoolean.allocationSize(value.filtered) +
            FfiConverterBoolean.allocationSize(value.narrowed)
    )

    override fun write(value: CashupsList, buf: ByteBuffer) {
        // rows comes first, so a reader has to decode the whole row sequence before it reaches
        // total or any later field.
        FfiConverterSequenceTypeCashupListRow.write(value.rows, buf)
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
        FfiConverterString.write(value.startDate, buf)
        FfiConverterString.write(value.endDate, buf)
        FfiConverterSequenceString.write(value.filters, buf)
        FfiConverterString.write(value.status, buf)
        // These two Booleans close the record. A reader that stops short of them, or reads past
        // them, misaligns anything that follows in the same buffer.
        FfiConverterBoolean.write(value.filtered, buf)
        FfiConverterBoolean.write(value.narrowed, buf)
    }
}
