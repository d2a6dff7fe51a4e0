/*
 * Returns the model's closeMachine as a bound function that the caller can run later without
 * arguments.
 */
package com.obrevik.posv3.ui.settings

internal fun closeMachine(model: SettingsModel): () -> Unit = model::closeMachine
