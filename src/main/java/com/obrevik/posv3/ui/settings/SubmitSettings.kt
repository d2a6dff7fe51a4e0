package com.obrevik.posv3.ui.settings

/** Submits the settings form through the model. */
internal suspend fun submitSettings(model: SettingsModel) {
    // Nothing catches here, so any exception from submit reaches the caller.
    model.submit()
}
