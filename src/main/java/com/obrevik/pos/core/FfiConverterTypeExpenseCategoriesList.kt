/*
 * Moves an ExpenseCategoriesList page between Kotlin and a ByteBuffer using the same field layout
 * as the employees list, with only the row converter differing. The layout is a row sequence, then
 * total, sort, order, the sorted flag, search, limit, offset, page, pages, two Long sequences and
 * the narrowed flag. read builds the object from positional constructor arguments, write mirrors
 * that order, and allocationSize adds up each field's size so the buffer can be allocated before
 * writing. Nothing is kept between calls.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoriesList : FfiConverterRustBuffer<ExpenseCategoriesList> {
    override fun read(buf: ByteBuffer): ExpenseCategoriesList {
        // The thirteen reads map to constructor parameters by position only. Adding or moving a
        // field means editing read, write and allocationSize together, or every later field
        // decodes from the wrong bytes.
        return ExpenseCategoriesList(
            FfiConverterSequenceTypeExpenseCategoryRow.read(buf),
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

    /**
     * Each term matches one write call below, and leaving one out would size the buffer too small
     * for what write emits.
     */
    override fun allocationSize(value: ExpenseCategoriesList) = (
            FfiConverterSequenceTypeExpenseCategoryRow.allocationSize(value.rows) +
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

    override fun write(value: ExpenseCategoriesList, buf: ByteBuffer) {
            FfiConverterSequenceTypeExpenseCategoryRow.write(value.rows, buf)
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
