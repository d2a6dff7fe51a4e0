package com.obrevik.pos.core

// A page of item rows together with the sort, search, paging and filter
// state it was produced with.
data class ItemsList(
    var rows: List<ItemListRow>,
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
    var locationId: Long,
    var filters: List<String>,
    var status: String,
    var filtered: Boolean,
    var narrowed: Boolean
) {
    /**
     * Kept empty so extension functions declared on ItemsList.Companion can be called on the class
     * name, like static factories.
     */
    companion object
}
