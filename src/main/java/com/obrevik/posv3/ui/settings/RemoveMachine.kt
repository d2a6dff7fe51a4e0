package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSaved

// Saving call that removes the given machine.
internal fun removeMachine(machineId: Long): suspend (SettingsService, String) -> SettingsSaved =
    { s, now -> s.removeMachine(machineId, now) }
