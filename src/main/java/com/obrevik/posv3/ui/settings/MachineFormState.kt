/*
 * Holds editable state for a machine settings form, with one mutable string per field key. It
 * rebuilds the field list in the form's own order for saving.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.SettingsField
import com.obrevik.pos.core.SettingsMachineForm
import com.obrevik.posv3.ui.common.PageProblem

class MachineFormState(val form: SettingsMachineForm) {
    val values = form.fields.associate { it.key to mutableStateOf(it.value) }
    /**
     * A field with several errors keeps only its last message.
     */
    val errors = form.errors.associate { it.field to it.message }
    var saving by mutableStateOf(false)
    var problem by mutableStateOf<PageProblem?>(null)

    /**
     * Iterates form.fields rather than values so output order follows the form. A missing key
     * yields an empty string.
     */
    fun typed(): List<SettingsField> = form.fields.map { field ->
        SettingsField(field.key, values[field.key]?.value ?: "", false, emptyList())
    }
}
