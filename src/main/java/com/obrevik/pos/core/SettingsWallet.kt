/*
 * Mutable data holder for one wallet: its id, display strings, tags, last-entry strings and an
 * archived flag.
 */
package com.obrevik.pos.core

data class SettingsWallet(
    var walletId: Long, var chip: String, var name: String, var sub: String,
    var tags: List<String>, var last: String,
    var lastChip: String, var lastChipText: String, var lastBalance: String,
    var archived: Boolean
) {
    companion object
}
