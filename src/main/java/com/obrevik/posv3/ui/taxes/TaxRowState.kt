package com.obrevik.posv3.ui.taxes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf

/**
 * One tax row's state: its field [values], its [marked] flag and its errors.
 */
class TaxRowState(
    val id: String,
    val number: Int,
    values: Map<String, String>,
    val drawnType: String?,
    val serial: Long,
) {
    /**
     * Copies the given entries into an observable map, so edits here never change the caller's
     * map.
     */
    val values = mutableStateMapOf<String, String>().apply { putAll(values) }
    /**
     * Every row starts unmarked.
     */
    var marked by mutableStateOf(false)
    /** Field -> error message. */
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
    var rowErrors by mutableStateOf<List<String>>(emptyList())

    /** The text [field] currently holds, or "" when it has none. */
    fun value(field: String): String = values[field].orEmpty()
}
