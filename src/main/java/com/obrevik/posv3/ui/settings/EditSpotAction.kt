/*
 * Delegates to the model's suspending editSpot with the given id, returning its result unchanged.
 */
package com.obrevik.posv3.ui.settings

internal suspend fun editSpotAction(model: SettingsModel, id: Long) = model.editSpot(id)
