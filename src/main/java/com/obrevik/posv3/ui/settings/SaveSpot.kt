package com.obrevik.posv3.ui.settings

/**
 * Suspends while the model saves the given spot form state.
 */
internal suspend fun saveSpot(model: SettingsModel, state: SpotFormState) {
    model.saveSpot(state)
}
