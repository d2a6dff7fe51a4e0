/*
 * Mutable record of a receiving receipt; payment, change and error fields may be null.
 */
package com.obrevik.pos.core

data class ReceivingReceipt(
    var receivingId: Long,
    var label: String,
    var paymentType: String?,
    var amountTendered: String?,
    var changeText: String?,
    var error: PageMessage?,
    var stockLocation: Long,
) {
    /**
     * Empty companion object lets extension functions be declared on it.
     */
    companion object
}
