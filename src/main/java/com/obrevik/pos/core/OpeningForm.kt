package com.obrevik.pos.core

/**
 * The data the shift-opening form shows, including a refused cashier's posted values to re-fill.
 */
data class OpeningForm(
    var shift: Long,
    var branchName: String,
    var blocked: Long?,
    /** Amount to re-fill after a refusal. */
    var amountText: String,
    /** Suggested opening amount. */
    var defaultText: String,
    var who: String,
    var whenText: String,
    var errors: List<FormError>,
    var currencySymbol: String,
    var currencyAfter: Boolean,
    var wallets: List<WalletToCount>,
) {
    /**
     * Empty companion object lets extension functions declared in other files be called on
     * OpeningForm itself.
     */
    companion object
}
