package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model saves the given fees form state.
 */
internal suspend fun saveFees(model: SettingsModel, state: FeesFormState) {
    model.saveFees(state)
}
