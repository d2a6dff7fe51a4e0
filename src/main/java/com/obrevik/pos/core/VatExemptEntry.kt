package com.obrevik.pos.core

/** One entry of the VAT-exempt list. */
data class VatExemptEntry(
    var section: String,
    var no: Long,
    var generic: String,
    var strength: String,
    var form: String,
    var groupKey: String,
)
