package com.obrevik.pos.core

/**
 * Aggregate totals for the POS UI.
 *
 * Each amount is kept as a string, with a matching display-text variant.
 */
data class Totals(
    var subtotal: String,
    var discount: String,
    var prediscountSubtotal: String,
    var total: String,
    var nonCashTotal: String,
    var cashTotal: String,
    var amountDue: String,
    var nonCashAmountDue: String,
    var cashAmountDue: String,
    var change: String,
    var paymentsTotal: String,
    var paymentsCoverTotal: Boolean,

    // Display-text variants.
    var subtotalText: String,
    var discountText: String,
    var prediscountSubtotalText: String,
    var totalText: String,
    var nonCashTotalText: String,
    var cashTotalText: String,
    var amountDueText: String,
    var cashAmountDueText: String,
    var changeText: String,
    var paymentsTotalText: String,
) {
    /**
     * Empty companion allows extensions to be called as Totals.name(). Because fields are var,
     * equals and hashCode change whenever a field is reassigned.
     */
    companion object
}
