package com.obrevik.pos.core

/** A line printed on a receiving paper. */
data class ReceivingPaperLine(
    var name: String,
    var srp: String,
    var quantity: String,
    var location: String,
    var pack: String,
    var total: String,
    var serialNumber: String,
    var discountText: String?,
    var discountKind: DiscountKind,
) {
    /**
     * Empty, so helpers can be attached as companion extension functions.
     */
    companion object
}
