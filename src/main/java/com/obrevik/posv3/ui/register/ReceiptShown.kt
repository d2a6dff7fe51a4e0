package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.SaleDocument
import com.obrevik.pos.core.SpecialBuyer

/**
 * A receipt as shown after a sale: the plain [document], the engine-built [paper]
 * receipt when there is one, and the details printed alongside them.
 */
data class ReceiptShown(
    val document: SaleDocument,
    val paper: Receipt?,
    val customerName: String?,
    val cashier: String,
    val buyer: SpecialBuyer?,
    val now: String?,
    val fresh: Boolean
)
