/*
 * Carries an expense list request: search text, sort and order, paging by limit and offset, a date
 * range, filters, location and status; every field defaults to empty or zero.
 */
package com.obrevik.pos.core

data class ExpensesQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L,
    var startDate: String = "",
    var endDate: String = "",
    var filters: List<String> = emptyList(),
    var location: String = "",
    var status: String = ""
) {
    companion object
}
