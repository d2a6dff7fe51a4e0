package com.obrevik.pos.core

/**
 * Static frame for the item kits screen: its columns, page size and currency symbol.
 */
data class ItemKitsScreen(
    var columns: List<ListColumn>,
    var pageSize: Long,
    var currencySymbol: String,
) {
    /**
     * Empty; extensions declared on it are called through ItemKitsScreen, needing no instance.
     */
    companion object
}
