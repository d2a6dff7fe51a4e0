package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSaved

/** Restores the given location through the settings service. */
internal suspend fun restoreSavedLocation(
    service: SettingsService,
    now: String,
    locationId: Long,
): SettingsSaved = service.restoreLocation(locationId, now)
