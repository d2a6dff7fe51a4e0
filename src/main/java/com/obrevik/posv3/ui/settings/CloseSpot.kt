package com.obrevik.posv3.ui.settings

/**
 * Returns the model's closeSpot as a bound function that the caller can run later without
 * arguments.
 */
internal fun closeSpot(model: SettingsModel): () -> Unit = model::closeSpot
