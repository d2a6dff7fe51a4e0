/*
 * Returns a bound reference to the model's closeFees, so callers can invoke it later with no
 * arguments and without suspending.
 */
package com.obrevik.posv3.ui.settings

internal fun closeFeesAction(model: SettingsModel): () -> Unit = model::closeFees
