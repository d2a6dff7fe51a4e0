/*
 * Mutable holder for a discount code, optional gift card and rewards text, and a print-prices
 * flag.
 */
package com.obrevik.pos.core

data class RefusedComplete(
    var discountCode: String,
    var giftcardLeft: String?,
    var rewardsLeft: String?,
    var printPrices: Boolean,
) {
    companion object
}
