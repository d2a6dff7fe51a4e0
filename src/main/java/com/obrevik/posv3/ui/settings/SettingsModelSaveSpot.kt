/*
 * Posts the spot editor's latitude, longitude and radius text to the settings service for the
 * form's location.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsSpotSaved

internal suspend fun saveSpotSaved(
    settings: SettingsService,
    state: SpotFormState,
    lat: String,
    lng: String,
    radius: String,
    now: String,
): SettingsSpotSaved =
    settings.saveSpot(state.form.locationId, lat, lng, radius, now)
