package com.obrevik.pos.core

/** The values the giftcard fields currently hold. */
data class GiftcardFields(
    var personName: String = "",
    var personId: String = "",
    var giftcardNumber: String = "",
    var giftcardAmount: String = "",
) {
    /**
     * Empty companion hosts extensions; every field defaults to empty text in GiftcardFields().
     */
    companion object
}
