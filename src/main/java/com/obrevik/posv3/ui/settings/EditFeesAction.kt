/*
 * Hands the id straight to the model's suspending editFees and returns whatever it yields.
 */
package com.obrevik.posv3.ui.settings

internal suspend fun editFeesAction(model: SettingsModel, id: Long) = model.editFees(id)
