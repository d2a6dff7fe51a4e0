/*
 * Holds a list of customer rows with the total, sort, search and paging values that go with it,
 * plus page links and sizes.
 */
package com.obrevik.pos.core

data class CustomersList(
    var rows: List<CustomerListRow>,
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
    var narrowed: Boolean,
) {
    companion object
}
