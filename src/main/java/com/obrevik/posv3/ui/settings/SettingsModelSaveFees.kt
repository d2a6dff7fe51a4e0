/*
 * Posts the fee editor's typed fields to the settings service under the form's wallet id.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsFeesSaved
import com.obrevik.pos.core.SettingsField

internal suspend fun saveFeesSaved(
    settings: SettingsService,
    state: FeesFormState,
    typed: List<SettingsField>,
    now: String,
): SettingsFeesSaved = settings.saveWalletFees(state.form.walletId, typed, now)
