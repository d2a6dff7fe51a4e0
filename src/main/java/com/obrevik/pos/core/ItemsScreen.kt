/*
 * Holds the item-table screen settings that ItemsSessionInterface.screen returns, as a data class
 * with mutable fields.
 */
package com.obrevik.pos.core

data class ItemsScreen(
    var locations: List<StockLocation>,
    var locationId: Long,
    var filters: List<ListFilter>,
    var columns: List<ListColumn>,
    var pageSize: Long,
    var destinationTax: Boolean,
    var multiPack: Boolean,
    var canReceive: Boolean,
    var currencySymbol: String,
    var vatExempt: Boolean
) {
    /**
     * Left empty so extension functions can be declared on the companion.
     */
    companion object
}
