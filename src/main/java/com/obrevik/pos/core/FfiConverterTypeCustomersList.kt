/*
 * Converts a CustomersList to and from a ByteBuffer as thirteen fields in a fixed order: the row
 * sequence; total; sort, order, the sorted flag and search; the Longs limit, offset, page and
 * pages; two Long sequences for page links and page sizes; and the narrowed flag. The rows and the
 * two Long sequences go through sequence converters that own their element encoding. The other
 * fields use the primitive converters, and read, allocationSize and write must all keep this
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomersList : FfiConverterRustBuffer<CustomersList> {
    /**
     * The four Longs after search, and the two Long sequences after them, are told apart only by
     * position. A swap, such as page with pages, would read without error.
     */
    public override fun read(buf: ByteBuffer): CustomersList = CustomersList(
        FfiConverterSequenceTypeCustomerListRow.read(buf),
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

    /**
     * The sequence sizes depend on how many rows and Longs there are, so this total grows with the
     * page as well as with the string lengths.
     */
    public override fun allocationSize(value: CustomersList) = (
            FfiConverterSequenceTypeCustomerListRow.allocationSize(value.rows) +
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

    public override fun write(value: CustomersList, buf: ByteBuffer) {
        FfiConverterSequenceTypeCustomerListRow.write(value.rows, buf)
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
