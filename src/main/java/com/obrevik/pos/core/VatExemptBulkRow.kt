package com.obrevik.pos.core

/** One row of the VAT-exempt bulk form: the matched item plus its editable prices and their input text. */
data class VatExemptBulkRow(
    var itemId: Long,
    var name: String,
    var entry: VatExemptEntry,
    var price: Long,
    var lower: Long,
    var inside: Long,
    var priceText: String,
    var lowerText: String,
)
