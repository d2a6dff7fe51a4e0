/*
 * Forwards a string id to the model's suspending show call and returns its result.
 */
package com.obrevik.posv3.ui.settings

internal suspend fun showAction(model: SettingsModel, id: String) = model.show(id)
