package com.obrevik.pos.core

/**
 * Typed query for the item kits list: search term, sort column, order and paging.
 */
data class ItemKitsQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L,
) {
    /**
     * Lets extension functions be called on ItemKitsQuery itself, without an instance.
     */
    companion object
}
