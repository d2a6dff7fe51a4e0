/*
 * Holds one sale's list row: ids, status, nullable invoice, quote and customer, and money amounts
 * kept as strings.
 */
package com.obrevik.pos.core

/** One row of the sales list. */
data class SalesListRow(
    var saleId: Long,
    var status: Long,
    var invoiceNumber: String?,
    var quoteNumber: String?,
    var customerId: Long?,

    var cashAdjustment: String,
    var cashRefund: String,
    var amountDue: String,
    var amountTendered: String,
    var changeDue: String?,
    var paymentType: String?
) {
    /**
     * The empty companion lets extension functions be called on the class name itself.
     */
    companion object
}
