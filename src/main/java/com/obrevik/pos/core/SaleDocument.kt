/*
 * Holds one sale document's state in a single mutable record: identifiers, status, optional
 * document numbers, totals, customer, cart lines, taxes, payments and print and tax flags.
 */
package com.obrevik.pos.core

/**
 * Every property is a var, and the generated equals and hashCode read all of them, so changing a
 * field while an instance sits in a hash-based set or map as a key breaks lookups.
 */
data class SaleDocument(
    var layout: String,
    var saleId: Long,
    var saleLabel: String?,
    var status: Long,
    var invoiceNumber: String?,
    var quoteNumber: String?,
    var workOrderNumber: String?,
    var discountCode: String,
    var totals: Totals,
    var cashRounding: Boolean?,
    var cashMode: Boolean?,
    var customer: CustomerInfo?,
    var priceWorkOrders: Boolean,
    var lines: List<CartLine>,
    var special: SpecialSale?,
    var taxes: List<TaxLine>,
    var payments: List<PaymentLine>,
    var reprint: Boolean,
    var selectedPaymentType: String?,
    var giftcardLeft: String?,
    var rewardsLeft: String?,
    var printPrices: Boolean,
    var vatExempt: Boolean,
) {
    /**
     * The empty companion object declares nothing itself, but it lets extension functions be
     * called as SaleDocument.something.
     */
    companion object
}
