package com.obrevik.pos.core

import androidx.annotation.Keep

/** Summary of the Settings checks together with their rows. */
@Keep
data class SettingsChecks(
    var badge: Boolean,
    var ok: Boolean,
    var title: String,
    var text: String,
    var items: List<SettingsCheck>,
) {
    /**
     * Empty companion lets extension factories be called as SettingsChecks.name().
     */
    companion object
}
