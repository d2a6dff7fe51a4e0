package com.obrevik.pos.core

/** Everything the giftcard modal draws from, resolved. */
data class GiftcardForm(
    var giftcardId: Long?,
    var fields: GiftcardFields,
    var errors: List<FormError>,
    var series: Boolean,
    /** Currency label, e.g. `₱`. */
    var currencySymbol: String,
    var currencyAfter: Boolean,
    /** Whether a giftcard number can be suggested. */
    var canSuggest: Boolean,
) {
    /**
     * Empty companion hosts extensions on GiftcardForm; giftcardId may be null, and errors may be
     * empty.
     */
    companion object
}
