/*
 * Holds a save outcome: a saved flag plus an optional toast, form and page.
 */
package com.obrevik.pos.core

data class SettingsFeesSaved(var saved: Boolean, var toast: SettingsToast?, var form: SettingsFeesForm?, var page: SettingsPage?) {
    companion object
}
