/*
 * Forwards the id unchanged to the model's suspending archive call and returns its result.
 */
package com.obrevik.posv3.ui.settings

internal suspend fun archiveAction(model: SettingsModel, id: Long) = model.archive(id)
