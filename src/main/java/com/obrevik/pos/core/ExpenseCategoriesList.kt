/*
 * Holds one result page of expense category rows together with the total count, sort, search and
 * paging values that describe that page; every field is mutable and none has a default.
 */
package com.obrevik.pos.core

/** A page of categories plus its pagination state. */
data class ExpenseCategoriesList(
    var rows: List<ExpenseCategoryRow>,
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
