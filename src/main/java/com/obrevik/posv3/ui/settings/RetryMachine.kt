package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model runs tryAgain, the same call that retryAfterFailure and retryPending
 * make.
 */
internal suspend fun retryMachine(model: SettingsModel) {
    model.tryAgain()
}
