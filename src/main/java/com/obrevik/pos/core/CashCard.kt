/*
 * Mutable data holder for a cash card; amounts are held as text, and keptScan and lastReceipt may
 * be null.
 */
package com.obrevik.pos.core

data class CashCard(
    var shift: Long,
    var amountText: String,
    var defaultText: String,
    var cashier: String,
    var keptScan: String?,
    var lastReceipt: Long?,
    var canTakings: Boolean,
    var wallets: List<WalletAsked>,
) {
    companion object
}
