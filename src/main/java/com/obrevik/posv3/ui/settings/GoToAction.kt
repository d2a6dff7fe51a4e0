/*
 * Splits the check into its go and target fields and passes both to the model's goTo.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsCheck

internal suspend fun goToAction(model: SettingsModel, check: SettingsCheck) = model.goTo(check.go, check.target)
