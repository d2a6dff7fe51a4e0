package com.obrevik.pos.core

// One page of the giftcards list, with its sorting, search and paging state.
data class GiftcardsList(
    /** The rows of this page — see [GiftcardListRow]. */
    var rows: List<GiftcardListRow>,
    var total: Long,
    var sort: String,
    var order: String,
    var sorted: Boolean,
    var search: String,
    var limit: Long,
    var offset: Long,
    var page: Long,
    var pages: Long,
    /** The page numbers to link to. */
    var pageLinks: List<Long>,
    /** The selectable page sizes. */
    var pageSizes: List<Long>,
    var narrowed: Boolean,
) {
    /**
     * Empty, so that extensions declared on GiftcardsList.Companion can be called as
     * GiftcardsList.f().
     */
    companion object
}
