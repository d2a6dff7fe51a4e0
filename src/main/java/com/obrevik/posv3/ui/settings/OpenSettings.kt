package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model opens, passing the tablet flag through unchanged.
 */
suspend fun openSettings(model: SettingsModel, tablet: Boolean) {
    model.open(tablet)
}
