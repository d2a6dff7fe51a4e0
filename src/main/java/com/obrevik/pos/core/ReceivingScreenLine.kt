/*
 * Holds one editable row of the receiving screen in mutable fields, keeping the cost, SRP and
 * quantity inputs as raw strings beside their display texts.
 */
package com.obrevik.pos.core

/** One item row of the receiving screen. */
data class ReceivingScreenLine(
    var line: Long,
    var itemId: Long,
    var number: String,
    var name: String,
    var inStock: PageMessage,
    var costText: String,
    var srpText: String,
    var costInput: String,
    var srpInput: String,
    var quantityInput: String,
    var packs: List<PackChoice>,
    var pack: String,
    var totalText: String,
    var isSerialized: Boolean,
    var description: String,
    var serialNumber: String,
    var expiry: String,
) {
    /**
     * Empty companion, so extension functions can be called on the class name.
     */
    companion object
}
