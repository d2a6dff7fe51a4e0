/*
 * Carries the result of a save: a saved flag plus a toast, form and page, each of which may be
 * null.
 */
package com.obrevik.pos.core

data class SettingsMachineSaved(
    var saved: Boolean,
    var toast: SettingsToast?,
    var form: SettingsMachineForm?,
    var page: SettingsPage?,
) {
    companion object
}
