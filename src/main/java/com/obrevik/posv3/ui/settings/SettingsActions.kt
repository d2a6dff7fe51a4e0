package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.pos.core.SettingsWallet

// The settings screen's callbacks, handed down together to the composables that trigger them.
class SettingsActions(
    val archive: (Long) -> Unit,
    val restore: (SettingsArchived) -> Unit,
    val setSwitch: (Boolean) -> Unit,
    val wallet: (SettingsWallet, Boolean) -> Unit,
    val machine: (Long?) -> Unit,
    val removeMachine: (SettingsMachine, SettingsMachines) -> Unit,
    val spot: (Long) -> Unit,
    val fees: (Long) -> Unit,
    val go: (SettingsCheck) -> Unit,
    val canGo: (SettingsCheck) -> Boolean,
    val tab: (String) -> Unit,
)
