package com.obrevik.pos.core

import androidx.annotation.Keep

/** One archived location row shown by Settings, with its restore action texts. */
@Keep
data class SettingsArchived(
    var locationId: Long,
    var name: String,
    var note: String,
    var canRestore: Boolean,
    var restore: String,
    var restoreConfirm: String,
) {
    /**
     * Empty companion gives extension functions a receiver, callable as SettingsArchived.name().
     */
    companion object
}
