package com.obrevik.pos.core

/// The list's query state: the search term, sort, and position.
data class SuppliersQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L
) {
    /**
     * Extensions on SuppliersQuery.Companion need this, and SuppliersQuery() fills every field
     * from its default.
     */
    companion object
}
