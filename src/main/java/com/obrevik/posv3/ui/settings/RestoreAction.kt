/*
 * Passes the archived entry's locationId to the model's suspending restore call and returns its
 * result.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsArchived

internal suspend fun restoreAction(model: SettingsModel, archived: SettingsArchived) = model.restore(archived.locationId)
