package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model runs tryAgain, the same call that retryMachine and retryPending make.
 */
internal suspend fun retryAfterFailure(model: SettingsModel) {
    model.tryAgain()
}
