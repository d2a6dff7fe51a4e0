package com.obrevik.pos.core

/**
 * How the expense categories list is laid out.
 */
data class ExpenseCategoriesScreen(
    var columns: List<ListColumn>,
    var pageSize: Long,
) {
    companion object
}
