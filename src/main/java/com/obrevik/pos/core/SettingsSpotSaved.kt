/*
 * Mutable holder for a saved flag with optional toast, form and page values.
 */
package com.obrevik.pos.core

data class SettingsSpotSaved(var saved: Boolean, var toast: SettingsToast?, var form: SettingsSpotForm?, var page: SettingsPage?) {
    companion object
}
