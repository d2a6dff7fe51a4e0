package com.obrevik.pos.core

/**
 * One page of notices: the [rows] with the [total] count, the sort applied
 * ([sort]/[order]/[sorted]), the [search] text and the paging window
 * ([limit]/[offset]/[page]/[pages]/[pageLinks]/[pageSizes]).
 */
data class NoticesList(
    var rows: List<NoticeListRow>,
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
    var narrowed: Boolean
) {
    /**
     * An empty companion still lets extension functions be declared on NoticesList.Companion and
     * called as NoticesList.name(), like static members.
     */
    companion object
}
