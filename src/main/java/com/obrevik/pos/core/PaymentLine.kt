/*
 * Mutable payment entry that keeps its amount and cash refund as strings, plus a cash-adjustment
 * flag.
 */
package com.obrevik.pos.core

data class PaymentLine(
    var key: String,
    var paymentType: String,
    var amount: String,
    var cashRefund: String,
    var isCashAdjustment: Boolean,
    var text: String,
) {
    companion object
}
