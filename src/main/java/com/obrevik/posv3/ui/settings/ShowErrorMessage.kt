package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model shows the message through show, the same call that showMessage makes.
 */
internal suspend fun showErrorMessage(model: SettingsModel, message: String) {
    model.show(message)
}
