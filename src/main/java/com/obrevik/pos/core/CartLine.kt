package com.obrevik.pos.core

/**
 * Equality and hashCode use every property here, all mutable, so changing a line used as a hash
 * key or set member can hide it from lookup.
 */
data class CartLine(
    var line: Long,
    var itemId: Long,
    var name: String,
    var itemNumber: String?,
    var description: String,
    var serialNumber: String,
    var quantity: String,
    var price: String,
    var discount: String,
    /** How this line's discount is entered/displayed — see [DiscountKind]. */
    var discountKind: DiscountKind,
    /** The line's discount stated as an amount rather than a percent. */
    var discountAmount: String,
    var total: String,
    var discountedTotal: String,
    var location: Long,
    var inStock: String,
    var printOption: Long,
    var stockType: Long,
    var itemType: Long,
    var taxCategoryId: Long?,
    var isSerialized: Boolean,
    var allowAltDescription: Boolean,
    var taxed: Boolean?,
    var special: LineSpecial?,
    // Text forms of the line's price, quantity and totals.
    var priceText: String,
    var quantityText: String,
    var totalText: String,
    var discountedTotalText: String
) {
    /**
     * Empty; it gives a CartLine.Companion receiver that extension functions can attach to.
     */
    companion object
}
