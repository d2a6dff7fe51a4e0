package com.obrevik.posv3.ui.register

/** One receipt line. */
data class ReceiptRow(
    val left: String = "",
    val price: String = "",
    val quantity: String = "",
    val amount: String = "",
    val wide: Boolean = false,
    val note: Boolean = false
)
