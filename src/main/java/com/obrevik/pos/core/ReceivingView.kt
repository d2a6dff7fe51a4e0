package com.obrevik.pos.core

/** What the caller sees after every step — the receiving page's state. */
data class ReceivingView(
    var mode: ReceivingMode?,
    var total: String,
    var totalText: String,
    var reference: String?,
    var error: PageMessage?,
    var receipt: ReceivingReceipt?,
    var lines: List<ReceivingCartLine>,
) {
    /**
     * Empty, but extension functions can still be declared on it.
     */
    companion object
}
