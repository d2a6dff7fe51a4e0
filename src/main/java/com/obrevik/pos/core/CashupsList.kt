/*
 * Holds a page of cashup rows together with the total and the paging, sort, search, date, filter
 * and status settings that go with it.
 */
package com.obrevik.pos.core

data class CashupsList(
    var rows: List<CashupListRow>,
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
    var status: String,
    var filtered: Boolean,
    var narrowed: Boolean
) {
    /**
     * The empty companion lets extension functions be called on the class name.
     */
    companion object
}
