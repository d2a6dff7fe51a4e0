package com.obrevik.pos.core

import androidx.annotation.Keep

/** One display fact shown by Settings. */
@Keep
data class SettingsFact(
    var label: String,
    var value: String,
    var missing: Boolean,
) {
    /**
     * Kept empty so extensions can be declared on SettingsFact.Companion.
     */
    companion object
}
