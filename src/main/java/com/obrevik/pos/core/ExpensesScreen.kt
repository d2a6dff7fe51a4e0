/*
 * Holds the expenses screen setup: columns, page size, filter and date range choices, branches,
 * today's date, currency symbol and two Boolean flags, all supplied by the caller since none has a
 * default.
 */
package com.obrevik.pos.core

data class ExpensesScreen(
    var columns: List<ListColumn>,
    var pageSize: Long,
    var filters: List<ListFilter>,
    var dateRanges: List<DateRange>,
    var branches: List<Choice>,
    var today: String,
    var currencySymbol: String,
    var canSuggest: Boolean,
    var canCategories: Boolean
) {
    companion object
}
