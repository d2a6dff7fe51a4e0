package com.obrevik.pos.core

// Outcome of saving a giftcard.
sealed class GiftcardSaved {
    /**
     * Unlike Refused, a successful save always carries a toast, along with the stored card's id
     * and number.
     */
    data class Saved(val giftcardId: Long, val giftcardNumber: String, val toast: Toast) : GiftcardSaved() {
        companion object
    }

    // The save was refused; the entered form is handed back.
    data class Refused(val form: GiftcardForm, val toast: Toast?) : GiftcardSaved() {
        companion object
    }

    companion object
}
