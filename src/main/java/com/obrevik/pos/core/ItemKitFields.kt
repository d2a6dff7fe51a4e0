/*
 * Holds an item kit form's values as plain strings plus its kit lines, all defaulting to empty.
 */
package com.obrevik.pos.core

/**
 * Constructing with no arguments yields a blank kit that has no lines.
 */
data class ItemKitFields(
    var itemKitNumber: String = "",
    var name: String = "",
    var kitItemId: String = "",
    var kitDiscountType: String = "",
    var kitDiscount: String = "",
    var priceOption: String = "",
    var printOption: String = "",
    var description: String = "",
    var items: List<ItemKitLine> = emptyList(),
) {
    companion object
}
