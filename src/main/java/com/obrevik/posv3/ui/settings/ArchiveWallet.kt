package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSaved

// Saving call that sets the archived state of the given wallet.
internal fun archiveWallet(walletId: Long, archived: Boolean): suspend (SettingsService, String) -> SettingsSaved =
    { s, now -> s.archiveWallet(walletId, archived, now) }
