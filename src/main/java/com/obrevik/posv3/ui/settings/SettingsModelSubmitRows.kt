package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsRowPost
import com.obrevik.pos.core.SettingsSaved

/** The grid's post: the tab's enabled flag together with every posted row. */
internal suspend fun submitRowsSaved(
    settings: SettingsService,
    state: SettingsTabState,
    enabled: Boolean,
    posted: List<SettingsRowPost>,
    now: String,
): SettingsSaved = settings.saveRows(state.page.tab, enabled, posted, now)
