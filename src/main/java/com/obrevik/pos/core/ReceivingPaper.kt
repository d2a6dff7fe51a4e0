/*
 * Holds the data for one receiving paper as mutable properties: its lines, total, optional payment
 * details, company header fields, barcode measurements and print flags.
 */
package com.obrevik.pos.core

data class ReceivingPaper(
    var receivingId: Long,
    var number: String,
    var lines: List<ReceivingPaperLine>,
    var total: String,
    var showPayment: Boolean,
    var paymentType: String,
    var amountTendered: String?,
    var change: String?,
    var reference: String,
    var supplier: String?,
    var employee: String,
    var time: String,
    var showLocations: Boolean,
    var company: String,
    var showCompany: Boolean,
    var logo: String,
    var address: String,
    var phone: String,
    var returnPolicy: String,
    var barcodeHeight: Long,
    var barcodeModules: Long,
    var barcodeBars: List<Long>,
    var printNow: Boolean,
    var fresh: Boolean
) {
    /**
     * The empty companion object allows extension functions to be declared on
     * ReceivingPaper.Companion.
     */
    companion object
}
