package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsMachineForm

// Fetches the machine form; machineId is null for a new machine.
internal suspend fun editMachineForm(settings: SettingsService, machineId: Long?): SettingsMachineForm =
    settings.machineForm(machineId)
