/*
 * Holds everything one settings screen shows: its text, optional groups, lists of sections and
 * archived entries, and a read-only flag with its note; all properties are mutable vars that feed
 * the generated equals and copy.
 */
package com.obrevik.pos.core

/**
 * Only fees has a default (null), so callers may leave it out; every other nullable group must be
 * passed, even as null.
 */
data class SettingsPage(
    var tab: String,
    var sub: String,
    var title: String,
    var requiredNote: String,
    var checks: SettingsChecks?,
    var sections: List<SettingsSection>,
    var submit: String,
    var rows: SettingsRows?,
    var archivedTitle: String,
    var archivedIntro: String,
    var archived: List<SettingsArchived>,
    var archiveConfirms: List<SettingsArchiveConfirm>,
    var spots: SettingsSpots?,
    var machines: SettingsMachines?,
    var switch: SettingsSwitch?,
    var wallets: SettingsWallets?,
    var fees: SettingsWalletFees? = null,
    var webNote: String,
    var web: String,
    var info: List<SettingsInfoPart>,
    var readOnly: Boolean,
    var readOnlyNote: String
) {
    /**
     * The empty companion object lets extension members be declared on SettingsPage.Companion.
     */
    companion object
}
