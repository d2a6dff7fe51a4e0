/*
 * Carries a required cart version plus optional comment, reference, print and payment values, each
 * defaulting to null.
 */
package com.obrevik.pos.core

data class ReceivingFinish(
    var cartVersion: String,
    var comment: String? = null,
    var reference: String? = null,
    var printAfterSale: Boolean? = null,
    var paymentType: String? = null,
    var amountTendered: String? = null,
) {
    companion object
}
