package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSpotForm

// Fetches the spot form of the given location.
internal suspend fun editSpotForm(settings: SettingsService, locationId: Long): SettingsSpotForm =
    settings.spotForm(locationId)
