/*
 * Carries one page of rows of any type, with the list's total, paging figures and sort settings.
 */
package com.obrevik.posv3.ui.common

data class ListAnswer<T>(
    val rows: List<T>,
    val total: Long,
    val offset: Long,
    val limit: Long,
    val page: Long,
    val pages: Long,
    val pageLinks: List<Long>,
    val pageSizes: List<Long>,
    val sort: String,
    val order: String,
    val sorted: Boolean,
    val narrowed: Boolean
)
