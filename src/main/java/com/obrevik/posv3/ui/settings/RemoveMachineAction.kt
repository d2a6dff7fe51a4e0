/*
 * Takes only the machine's machineId and passes it to the model's suspending removeMachine.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsMachine

internal suspend fun removeMachineAction(model: SettingsModel, machine: SettingsMachine) = model.removeMachine(machine.machineId)
