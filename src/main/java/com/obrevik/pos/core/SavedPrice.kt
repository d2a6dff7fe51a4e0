package com.obrevik.pos.core

/** An item's cost and SRP before and after a price save. */
data class SavedPrice(
    var itemId: Long,
    var location: Long,
    var name: String,
    var received: String,

    var costBefore: String,
    var srpBefore: String,
    var cost: String,
    var srp: String,
    var pricesChanged: Boolean
) {
    /**
     * Gives extensions a receiver, called as SavedPrice.name() without an instance.
     */
    companion object
}
