/*
 * Holds one item's stock view: its details, stock per location, the selected location, moves
 * grouped by day, and paging values.
 */
package com.obrevik.pos.core

data class StockCard(
    var itemId: Long,
    var itemNumber: String,
    var name: String,
    var category: String,
    var locations: List<StockAt>,
    var locationId: Long,
    var quantityText: String,
    var days: List<StockDay>,
    var total: Long,
    var limit: Long,
    var offset: Long,
    var page: Long,
    var pages: Long,
    var pageLinks: List<Long>,
    var pageSizes: List<Long>,
) {
    companion object
}
