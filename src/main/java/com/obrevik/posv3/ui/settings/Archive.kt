package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSaved

// Saving call that archives the given location.
internal fun archive(locationId: Long): suspend (SettingsService, String) -> SettingsSaved =
    { s, now -> s.archiveLocation(locationId, now) }
