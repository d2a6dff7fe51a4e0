/*
 * Holds the mutable state of a bulk-edit form: item ids, shared field values, supplier and
 * category choices, currency display, errors and cover marks.
 */
package com.obrevik.pos.core

data class BulkForm(var itemIds: List<Long>, var fields: BulkFields,
    var tax2Open: Boolean,
    var suppliers: List<Choice>,
    var categories: List<String>,
    var currencySymbol: String, var currencyAfter: Boolean,
    var coverMarks: List<CoverMark>,
    var errors: List<FieldError>,
    var coverReady: Boolean) {
    companion object
}
