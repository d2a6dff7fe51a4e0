package com.obrevik.pos.core

/** Labels and wallet lists for the wallets settings screen: live wallets, archived
 *  wallets, and the texts of the add, edit, archive and restore actions. */
data class SettingsWallets(
    var title: String,
    var none: String,
    var wallets: List<SettingsWallet>,
    var archivedTitle: String,
    var archived: List<SettingsWallet>,
    var add: String,
    var addHelp: String,
    var edit: String,
    var archive: String,
    var restore: String,
) {
    /**
     * Empty, but extensions declared on SettingsWallets.Companion need it to be callable as
     * SettingsWallets.name().
     */
    companion object
}
