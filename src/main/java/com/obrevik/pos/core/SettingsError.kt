package com.obrevik.pos.core

import androidx.annotation.Keep

/** Field-level error shown by Settings. */
@Keep
data class SettingsError(
    var field: String,
    var message: String,
) {
    /**
     * Empty companion lets extensions be called as SettingsError.name().
     */
    companion object
}
