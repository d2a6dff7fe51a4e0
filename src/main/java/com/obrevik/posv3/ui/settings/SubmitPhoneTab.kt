package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model runs submit, passing nothing beyond the model itself.
 */
internal suspend fun submitPhoneTab(model: SettingsModel) {
    model.submit()
}
