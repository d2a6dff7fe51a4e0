package com.obrevik.pos.core

/** One row of the item kit list. */
data class ItemKitListRow(
    var itemKitId: Long,
    var itemKitNumber: String,
    var name: String,
    var description: String,
    var costText: String,
    var priceText: String,
) {
    /**
     * Empty companion; cost and price are held as display text, not numbers.
     */
    companion object
}
