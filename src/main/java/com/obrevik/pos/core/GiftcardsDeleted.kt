package com.obrevik.pos.core

// Result of deleting giftcards: how many were deleted, and the message to show.
data class GiftcardsDeleted(
    var done: Long,
    var toast: Toast,
) {
    /**
     * Empty, so that extensions on GiftcardsDeleted.Companion can be called on the type name.
     */
    companion object
}
