/*
 * Forwards a nullable id to the model's editMachine, passing null through unchanged.
 */
package com.obrevik.posv3.ui.settings

internal suspend fun editMachineAction(model: SettingsModel, id: Long?) = model.editMachine(id)
