/*
 * Result of a save: a success flag, a toast, any errors and an optional page.
 */
package com.obrevik.pos.core

data class SettingsSaved(
    var saved: Boolean,
    var toast: SettingsToast,
    var errors: List<SettingsError>,
    var page: SettingsPage?,
) {
    companion object
}
