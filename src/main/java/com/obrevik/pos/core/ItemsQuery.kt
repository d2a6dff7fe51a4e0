package com.obrevik.pos.core

// Search, sort, paging and filter state for an items listing, optionally
// scoped to a location.
data class ItemsQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0,
    var offset: Long = 0,
    var locationId: Long? = null,
    var filters: List<String> = emptyList(),
    var status: String = ""
) {
    /**
     * Empty, but lets extensions on ItemsQuery.Companion be called on the class name.
     */
    companion object
}
