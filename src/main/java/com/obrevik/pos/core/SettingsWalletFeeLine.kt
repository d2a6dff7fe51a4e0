/*
 * Pairs a walletId and name with SettingsFeeText entries and a setTitle string.
 */
package com.obrevik.pos.core

data class SettingsWalletFeeLine(
    var walletId: Long, var name: String, var services: List<SettingsFeeText>, var setTitle: String
) {
    companion object
}
