/*
 * Mutable data class holding item IDs, rows, counts, a choice, flags, errors and a total with its
 * text form.
 */
package com.obrevik.pos.core

data class VatExemptBulk(

    var itemIds: List<Long>,

    var rows: List<VatExemptBulkRow>,

    var skipped: Long,

    var allCount: Long,

    var choice: String,

    var all: Boolean,

    var errors: List<String>,

    var destinationTax: Boolean,

    var category: String,

    var insideTotal: Long,

    var insideTotalText: String,

) {
    companion object
}
