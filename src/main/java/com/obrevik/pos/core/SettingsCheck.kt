package com.obrevik.pos.core

import androidx.annotation.Keep

/** A check row shown by Settings. */
@Keep
data class SettingsCheck(
    var id: String,
    var level: String,
    var message: String,
    var fields: List<String>,
    var go: String,
    var target: String,
    var goLabel: String,
) {
    /**
     * Kept empty so extensions can be declared on SettingsCheck.Companion.
     */
    companion object
}
