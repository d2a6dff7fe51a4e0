package com.obrevik.posv3.ui.register

/**
 * One labelled amount line on a receipt.
 */
data class ReceiptAmount(val label: String, val amount: String = "")
