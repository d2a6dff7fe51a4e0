package com.obrevik.pos.core

/** The loaded VAT-exempt list's identity and size. */
data class VatExemptListInfo(
    var version: Long,
    var rmc: String,
    var issued: String,
    var entries: Long,
    var bundled: Boolean,
)
