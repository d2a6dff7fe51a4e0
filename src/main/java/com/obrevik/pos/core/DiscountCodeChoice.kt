/*
 * Holds one discount code with its label, display text and percent-only flag, all mutable.
 */
package com.obrevik.pos.core

data class DiscountCodeChoice(
    var code: String,
    var label: String,
    var discountText: String,
    var percentOnly: Boolean
) {
    companion object
}
