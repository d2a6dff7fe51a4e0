/*
 * Holds one snapshot of sale state in a single data class: cart, tax and payment lines, totals,
 * document numbers, customer details and page messages. Every property is a var, so holders can
 * change it in place, while copy() makes variants.
 */
package com.obrevik.pos.core

/**
 * What the register renders.
 */
data class RegisterView(
    var mode: SaleMode,
    var lines: List<CartLine>,
    var taxes: List<TaxLine>,
    var payments: List<PaymentLine>,
    var totals: Totals,
    var taxExclusiveSubtotal: String,
    var cashRounding: Boolean,
    var cashMode: Boolean?,
    var itemCount: Long,
    var totalUnits: String,
    var selectedPaymentType: String?,
    var invoiceNumber: String,
    var quoteNumber: String?,
    var workOrderNumber: String?,
    var customer: CustomerInfo?,
    var buyer: SpecialBuyer?,
    var special: SpecialSale?,
    var priceWorkOrders: Boolean,
    var posMode: Boolean,
    var vatExempt: Boolean,
    var error: PageMessage?,
    var warning: PageMessage?,
    var success: PageMessage?,
    var amountTendered: String,
    var amountTenderedCash: String,
    var completeOffered: Boolean,
    var lineTaxes: List<LineTaxRow>,
    var refusedComplete: RefusedComplete?,
) {
    /**
     * The empty companion lets extension functions declared on RegisterView.Companion be called as
     * RegisterView.name().
     */
    companion object
}
