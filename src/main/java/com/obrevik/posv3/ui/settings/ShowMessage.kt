package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model shows the message through show, the same call that showErrorMessage
 * makes.
 */
internal suspend fun showMessage(model: SettingsModel, message: String) {
    model.show(message)
}
