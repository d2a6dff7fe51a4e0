package com.obrevik.pos.core

/**
 * Every save, remove, archive or restore takes the caller's time as the string now; screen and the
 * forms take none, but tab does.
 */
interface SettingsSessionInterface {
    /** The tabs this device may see. */
    fun screen(): SettingsScreen

    /** Open editor for one spot. */
    fun spotForm(locationId: Long): SettingsSpotForm

    /** Save one spot. */
    fun saveSpot(
        locationId: Long,
        lat: String,
        lng: String,
        radius: String,
        now: String,
    ): SettingsSpotSaved

    /** One machine's edit form; machineId may be null. */
    fun machineForm(machineId: Long?): SettingsMachineForm

    /** Save a paired machine. */
    fun saveMachine(
        machineId: Long?,
        fields: List<SettingsField>,
        now: String,
    ): SettingsMachineSaved

    /** Remove a paired machine. */
    fun removeMachine(
        machineId: Long,
        now: String,
    ): SettingsSaved

    /** One tab. */
    fun tab(
        tab: String,
        now: String,
        device: SettingsDevice,
    ): SettingsPage

    /** Save a tab's fields. */
    fun save(
        tab: String,
        fields: List<SettingsField>,
        now: String,
    ): SettingsSaved

    /** Flip a tab's switch. */
    fun setSwitch(
        tab: String,
        on: Boolean,
        now: String,
    ): SettingsSaved

    /** Save a tab's rows. */
    fun saveRows(
        tab: String,
        enabled: Boolean,
        rows: List<SettingsRowPost>,
        now: String,
    ): SettingsSaved

    /**
     * Unlike archiveWallet, locations use separate archive and restore calls rather than one flag.
     */
    fun archiveLocation(
        locationId: Long,
        now: String,
    ): SettingsSaved

    /**
     * Takes the same arguments and result type as archiveLocation.
     */
    fun restoreLocation(
        locationId: Long,
        now: String,
    ): SettingsSaved

    /** The fee editor for one wallet. */
    fun walletFees(walletId: Long): SettingsFeesForm

    /** Save a wallet's fees. */
    fun saveWalletFees(
        walletId: Long,
        fields: List<SettingsField>,
        now: String,
    ): SettingsFeesSaved

    /** Archive or un-archive a wallet. */
    fun archiveWallet(
        walletId: Long,
        archived: Boolean,
        now: String,
    ): SettingsSaved

    companion object {}
}
