package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSaved

// Runs one saving call against the settings service with the given timestamp.
internal suspend fun actSaved(call: suspend (SettingsService, String) -> SettingsSaved, settings: SettingsService, now: String): SettingsSaved =
    call(settings, now)
