/*
 * Holds customer statistics as display strings, each field reassignable after construction.
 */
package com.obrevik.pos.core

data class CustomerStats(
    var totalText: String,
    var maxText: String,
    var minText: String,
    var averageText: String,
    var quantityText: String,
    var avgDiscountText: String,
) {
    companion object
}
