package com.obrevik.pos.core

/** The cashup slip: shop and shift header, drawer figures, count lines and wallets. */
data class CashupSlip(
    var cashupId: Long,
    var shop: String,
    var address: String,
    var shift: Long,
    var deleted: Boolean,
    var openedText: String,
    var openedBy: String,
    var open: Boolean,
    var closedText: String,
    var closedBy: String,
    var figures: DrawerFigures,
    var count: List<SlipCountLine>,
    var countTotalText: String,
    var wallets: List<String>,
    var description: String,
    var printedText: String,
) {
    /**
     * Left empty so extension functions can be declared on CashupSlip.Companion and called on the
     * type name itself.
     */
    companion object
}
