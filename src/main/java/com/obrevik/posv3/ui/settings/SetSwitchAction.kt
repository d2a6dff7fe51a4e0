/*
 * Passes the on flag directly to the model's suspending setSwitch and returns its result.
 */
package com.obrevik.posv3.ui.settings

internal suspend fun setSwitchAction(model: SettingsModel, on: Boolean) = model.setSwitch(on)
