package com.obrevik.pos.core

// One row of the giftcards list.
data class GiftcardListRow(
    var giftcardId: Long,
    var lastName: String,
    var firstName: String,
    var giftcardNumber: String,
    var valueText: String,
    /** The owning person, or null when the card has none. */
    var personId: Long?,
) {
    /**
     * Empty, so that extensions declared on GiftcardListRow.Companion can be called as
     * GiftcardListRow.f().
     */
    companion object
}
