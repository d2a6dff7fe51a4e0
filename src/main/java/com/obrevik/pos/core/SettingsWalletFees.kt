/*
 * Holds title, lead, per-wallet fee lines, a canSet flag and set text.
 */
package com.obrevik.pos.core

data class SettingsWalletFees(
    var title: String,
    var lead: String,
    var wallets: List<SettingsWalletFeeLine>,
    var canSet: Boolean,
    var set: String
) {
    companion object
}
