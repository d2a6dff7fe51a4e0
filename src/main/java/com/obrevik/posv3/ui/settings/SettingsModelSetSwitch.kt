package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSaved

/** Saves a single switch's on/off state. */
internal suspend fun setSwitchSaved(
    service: SettingsService,
    now: String,
    id: String,
    on: Boolean,
): SettingsSaved = service.setSwitch(id, on, now)
