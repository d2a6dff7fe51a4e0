package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.SettingsFeesForm

// Fetches the fee form of a wallet.
internal suspend fun editFeesForm(settings: SettingsService, walletId: Long, onMissing: (String) -> Unit): SettingsFeesForm? =
    try {
        settings.walletFees(walletId)
    } catch (whyNot: PosException.NotAllowed) {
        // Not editable here: hand back the reason instead of a form.
        onMissing(whyNot.detail)
        // Null means no form; the reason reaches callers through onMissing, not as an exception.
        null
    }
