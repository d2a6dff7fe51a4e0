package com.obrevik.pos.core

/**
 * Typed query for the expense categories list: search term, sort column, order and paging.
 */
data class ExpenseCategoriesQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L,
) {
    companion object
}
