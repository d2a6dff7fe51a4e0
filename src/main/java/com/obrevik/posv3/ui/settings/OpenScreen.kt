package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsScreen

// Loads the settings screen.
internal suspend fun openScreen(settings: SettingsService): SettingsScreen = settings.screen()
