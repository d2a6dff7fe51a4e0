package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsField
import com.obrevik.pos.core.SettingsSaved

/** A plain tab's post: the tab's posted fields. */
internal suspend fun submitFieldsSaved(
    settings: SettingsService,
    state: SettingsTabState,
    posted: List<SettingsField>,
    now: String,
): SettingsSaved = settings.save(state.page.tab, posted, now)
