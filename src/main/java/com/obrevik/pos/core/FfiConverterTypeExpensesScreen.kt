/*
 * Converts an ExpensesScreen to and from a ByteBuffer as nine fields in a fixed order: a list of
 * columns, a pageSize long, then lists of filters, date ranges and branch choices, then today and
 * currencySymbol strings and two booleans. write puts them out back to back, read takes them back
 * in the same order, and allocationSize gives the total size of what write will produce.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpensesScreen : FfiConverterRustBuffer<ExpensesScreen> {
    override fun read(buf: ByteBuffer): ExpensesScreen {
        // The values go to the constructor by position, so this order must match both its
        // parameter order and write. canSuggest and canCategories are both booleans, so a swap
        // between them would go unnoticed.
        return ExpensesScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeListFilter.read(buf),
            FfiConverterSequenceTypeDateRange.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ExpensesScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.`columns`) +
            FfiConverterLong.allocationSize(value.`pageSize`) +
            FfiConverterSequenceTypeListFilter.allocationSize(value.`filters`) +
            FfiConverterSequenceTypeDateRange.allocationSize(value.`dateRanges`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`branches`) +
            FfiConverterString.allocationSize(value.`today`) +
            FfiConverterString.allocationSize(value.`currencySymbol`) +
            FfiConverterBoolean.allocationSize(value.`canSuggest`) +
            FfiConverterBoolean.allocationSize(value.`canCategories`)
    )

    override fun write(value: ExpensesScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.`columns`, buf)
        FfiConverterLong.write(value.`pageSize`, buf)
        FfiConverterSequenceTypeListFilter.write(value.`filters`, buf)
        FfiConverterSequenceTypeDateRange.write(value.`dateRanges`, buf)
        FfiConverterSequenceTypeChoice.write(value.`branches`, buf)
        FfiConverterString.write(value.`today`, buf)
        FfiConverterString.write(value.`currencySymbol`, buf)
        FfiConverterBoolean.write(value.`canSuggest`, buf)
        FfiConverterBoolean.write(value.`canCategories`, buf)
    }
}
