package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsField
import com.obrevik.pos.core.SettingsMachineSaved

/** Saves the machine form's typed fields for its machine id. */
internal suspend fun saveMachineSaved(
    settings: SettingsService,
    state: MachineFormState,
    typed: List<SettingsField>,
    now: String,
): SettingsMachineSaved = settings.saveMachine(state.form.machineId, typed, now)
