package com.obrevik.posv3.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.SettingsRow

/**
 * One editable grid row, backed by Compose state so edits recompose.
 */
class SettingsRowState(
    val row: SettingsRow,
    val serial: Long,
) {
    /**
     * Seeded once from row; later edits change only this state.
     */
    var name by mutableStateOf(row.name)
    var points by mutableStateOf(row.points)

    /** Error message for this row, or null. */
    var error: String? by mutableStateOf(null)

    /**
     * Reads row's id, unaffected by edits.
     */
    val id: Long? get() = row.id
}
