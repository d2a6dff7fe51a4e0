/*
 * Holds one receiving cart line as a mutable data class; cost, srp, packs and total are strings,
 * each paired with its own text field, and only discount is nullable.
 */
package com.obrevik.pos.core

data class ReceivingCartLine(
    var line: Long,
    var itemId: Long,
    var location: Long,
    var description: String,
    var serialNumber: String,
    var expiry: String,
    var packs: String,
    var discount: String?,
    var discountKind: DiscountKind,
    var inStock: String,
    var cost: String,
    var srp: String,
    var packSize: String,
    var total: String,
    var costText: String,
    var srpText: String,
    var packsText: String,
    var totalText: String,
) {
    /**
     * The empty companion lets extension functions be called on the class name.
     */
    companion object
}
