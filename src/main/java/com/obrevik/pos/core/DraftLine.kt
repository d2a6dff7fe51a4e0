/*
 * Mutable record of one draft line: page and line position, text as read, matched item,
 * quantities, units, cost and flags, with most values kept as strings.
 */
package com.obrevik.pos.core

data class DraftLine(
    var page: Long, var line: Long, var section: String,
    var drQtyText: String, var drText: String, var lot: String, var expiry: String,
    var price: String, var amount: String,
    var itemId: Long, var itemName: String,
    var matchedAlias: Boolean,
    var qtyHere: String,
    var drUnit: String,
    var qtyOther: String, var unitsHere: String,
    var cost: String,
    var flags: List<String>,
) {
    companion object
}
