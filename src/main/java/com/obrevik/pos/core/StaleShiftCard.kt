package com.obrevik.pos.core

/** A stale shift shown as a card. */
data class StaleShiftCard(
    var cashupId: Long,
    var shift: Long,
    var dayText: String,
    var amountText: String,
    var openedBy: String,
) {
    /**
     * Empty companion, so extension functions can be called on StaleShiftCard itself.
     */
    companion object
}
