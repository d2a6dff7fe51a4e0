package com.obrevik.pos.core

// The designed receipt as plain data: the tables and the blocks laid out in them.
data class Receipt(
    var saleId: Long,
    var number: String,
    var template: String,
    var document: String?,
    var fontSize: Long,
    var voided: Boolean,
    var reprint: String?,
    var tables: List<ReceiptTable>,
    var blocks: List<ReceiptBlock>,
    var notOfficial: Boolean = false,
) {
    /**
     * Empty, but extension functions on Receipt.Companion can be called as Receipt.name(), like
     * static members.
     */
    companion object
}
