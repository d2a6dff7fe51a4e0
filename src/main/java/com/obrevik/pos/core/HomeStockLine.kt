package com.obrevik.pos.core

/**
 * One stock-report line.
 */
public data class HomeStockLine(
    var itemId: Long,
    /** item name */
    var name: String,
    /** where the item is */
    var location: String,
    /** current quantity */
    var quantity: String,
    /** quantity at which to reorder */
    var reorderLevel: String,
    var expiration: String,
    /** true when expired. */
    var expired: Boolean,
    var `when`: String
    ) {
    /**
     * The empty companion allows extensions on HomeStockLine.Companion. Quantity and reorderLevel
     * are strings, so parse them before comparing.
     */
    public companion object {}
}
