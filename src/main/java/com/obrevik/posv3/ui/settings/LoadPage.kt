package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsDevice
import com.obrevik.pos.core.SettingsPage

// Loads the asked settings tab for the device.
internal suspend fun loadPage(settings: SettingsService, asked: String, now: String, device: SettingsDevice): SettingsPage =
    settings.tab(asked, now, device)
