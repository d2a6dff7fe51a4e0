/*
 * Mutable holder for one page of expense rows together with their sort, search, date, location and
 * status settings, paging values, page-size choices, formatted totals and per-payment totals.
 */
package com.obrevik.pos.core

data class ExpensesList(
    var rows: List<ExpenseListRow>,
    var total: Long,
    var sort: String,
    var order: String,
    var sorted: Boolean,
    var search: String,
    var limit: Long,
    var offset: Long,
    var page: Long,
    var pages: Long,
    var pageLinks: List<Long>,
    var pageSizes: List<Long>,
    var startDate: String,
    var endDate: String,
    var filters: List<String>,
    var location: String,
    var status: String,
    var totalAmountText: String,
    var totalTaxText: String,
    var payments: List<PaymentTotal>,
    var filtered: Boolean,
    var narrowed: Boolean
) {
    companion object
}
