package com.obrevik.pos.core

import androidx.annotation.Keep

/** Device facts shown by Settings. */
@Keep
data class SettingsDevice(
    var appVersion: String = "",
    var os: String = "",
    var fileSize: String = "",
) {
    /**
     * Every field defaults to empty, so SettingsDevice() builds a blank instance.
     */
    companion object
}
