/*
 * Holds a receiving line's editable values as nullable strings that default to null, with a
 * separate DiscountKind field beside the discount.
 */
package com.obrevik.pos.core

data class ReceivingLineEdit(
    var cost: String? = null,
    var srp: String? = null,
    var packs: String? = null,
    var discount: String? = null,
    var discountKind: DiscountKind? = null,
    var packSize: String? = null,
    var description: String? = null,
    var serialNumber: String? = null,
    var expiry: String? = null,
) {
    companion object
}
