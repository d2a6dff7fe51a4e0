package com.obrevik.pos.core

/** One page of item kits together with the paging and sorting state it was fetched with. */
data class ItemKitsList(
    var rows: List<ItemKitListRow>,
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
    /**
     * Left empty so extension functions can be declared on the companion and called through the
     * class name.
     */
    companion object
}
