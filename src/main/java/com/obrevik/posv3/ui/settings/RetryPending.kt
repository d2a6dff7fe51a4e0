package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model runs tryAgain, the same call that retryAfterFailure and retryMachine
 * make.
 */
internal suspend fun retryPending(model: SettingsModel) {
    model.tryAgain()
}
