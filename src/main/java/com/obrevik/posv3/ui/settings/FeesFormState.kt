/*
 * Holds the editable Compose state for a fees settings form and turns it back into a field list
 * for saving. Entries are seeded from the form's services, and typed() flattens the current values
 * together with the fee toggle.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.SettingsFeesForm
import com.obrevik.pos.core.SettingsField
import com.obrevik.posv3.ui.common.PageProblem

class FeesFormState(val form: SettingsFeesForm) {
    // Percent and minimum entries of every service not in "step" mode
    val values: Map<String, MutableState<String>> = form.services
        .filter { it.mode != "step" }
        .flatMap { listOf(it.percentKey to it.percent, it.minimumKey to it.minimum) }
        .associate { (key, value) -> key to mutableStateOf(value) }
    var feeEditable by mutableStateOf(form.feeEditable)
    var saving by mutableStateOf(false)
    var problem by mutableStateOf<PageProblem?>(null)
    /**
     * Drops errors whose field is "_" and removes repeated messages. It is recomputed on every
     * read.
     */
    val errorLines: List<String>
        get() = form.errors.filter { it.field != "_" }.map { it.message }.distinct()

    /**
     * fee_editable is always appended last, encoded as "1" or "0".
     */
    fun typed(): List<SettingsField> = values.map { (key, value) ->
        SettingsField(key, value.value, false, emptyList())
    } + SettingsField("fee_editable", if (feeEditable) "1" else "0", false, emptyList())
}
