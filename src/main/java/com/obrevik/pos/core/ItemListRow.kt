/*
 * Holds one mutable list row: cost, price, profit, quantity and tax are carried as Strings, while
 * itemId and itemType stay Long.
 */
package com.obrevik.pos.core

data class ItemListRow(
    var itemId: Long,
    var itemNumber: String,
    var name: String,
    var category: String,
    var costText: String,
    var priceText: String,
    var profitText: String,
    var quantityText: String,
    var taxText: String,
    var picture: String,
    var deleted: Boolean,
    var itemType: Long,
    var vatSuggest: Boolean,
) {
    companion object
}
