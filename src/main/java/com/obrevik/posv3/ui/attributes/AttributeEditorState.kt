package com.obrevik.posv3.ui.attributes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obrevik.pos.core.AttributeForm
import com.obrevik.pos.core.AttributeFields
import com.obrevik.pos.core.AttributeSaved
import com.obrevik.pos.core.AttributeValues
import com.obrevik.pos.core.FormError
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/** The module's word for [key]; the editor state and the page's shared lambdas look words up through it. */
internal fun l(key: String): String = ModuleWords.l(key)

/**
 * State of the attribute editor: the form being edited and what the user has typed into it.
 */
class AttributeEditorState(first: AttributeForm) {

    var form: AttributeForm by mutableStateOf(first)
        private set

    var saving: Boolean by mutableStateOf(false)
    var errors: FormErrors? by mutableStateOf(null)

    /** Per-field messages, keyed by field. */
    var fieldErrors: Map<String, String> by mutableStateOf(emptyMap())
        private set

    /** The typed fields. */
    var name: String by mutableStateOf("")
    var group: String by mutableStateOf("")
    var unit: String by mutableStateOf("")
    var kind: String by mutableStateOf("")
    var flags: Set<String> by mutableStateOf(emptySet())

    /**
     * A plain field, so changing it does not trigger recomposition.
     */
    var focused: Boolean = false

    /** The new value being typed. */
    var value: String by mutableStateOf("")

    /** Values typed for a new attribute, not yet saved. */
    private val pending = mutableListOf<String>()

    /** The list shown — the form's own for an existing attribute, [pending] for a new one. */
    val values = mutableStateListOf<Option<String>>()

    init {
        draw(first)
    }

    fun draw(drawn: AttributeForm) {
        form = drawn
        name = drawn.fields.name
        group = drawn.fields.group
        unit = drawn.fields.unit
        kind = drawn.fields.kind
        flags = drawn.fields.flags.toSet()

        // The form's new values replace the pending ones.
        pending.clear()
        pending.addAll(drawn.fields.newValues)
        value = ""

        // A new attribute lists its pending values, with each text as both value and label. An
        // existing one lists the form's stored values.
        showValues(if (drawn.isNew) pending.map { Option(it, it) } else drawn.values.map { Option(it.value, it.name) })
        showErrors(drawn.errors)
    }

    val types: List<Option<String>>
        get() = form.types.filter { it.shown || it.index == kind }.map { Option(it.index, it.name) }

    val groups: List<Option<String>>
        get() = form.groups.map { Option(it.value, it.name) } + Option("", l("common_none_selected_text"))

    val flagsShown: Boolean get() = !form.isCategory && kind != AttributeEditorState.GROUP
    val unitShown: Boolean get() = kind == AttributeEditorState.DECIMAL
    val valuesShown: Boolean get() = kind == AttributeEditorState.DROPDOWN

    private fun showValues(shown: List<Option<String>>) {
        values.clear()
        values.addAll(shown)
    }

    /** Adds the typed value to [pending]; values containing '_' or '|' are refused. */
    fun keepValue() {
        val typed = value
        // An empty value is ignored and leaves any earlier message in place.
        if (typed.isEmpty()) return

        if (typed.contains('_') || typed.contains('|')) {
            // The typed text is kept so the user can correct it.
            fieldErrors = fieldErrors + ("definition_value" to l("attributes_attribute_value_invalid_chars"))
            return
        }

        fieldErrors = fieldErrors - "definition_value"
        pending.add(typed)
        value = ""
        showValues(pending.map { Option(it, it) })
    }

    /** Removes a value from [pending]. */
    fun dropValue(dropped: String) {
        // Only the first matching entry is removed if a value was added twice.
        pending.remove(dropped)
        showValues(pending.map { Option(it, it) })
    }

    /** Shows the values and the error the module returned. */
    fun valuesSaved(done: AttributeValues, added: Boolean) {
        // A returned error replaces the value message and its absence clears it; other fields'
        // messages stay.
        fieldErrors = done.error?.let { fieldErrors + ("definition_value" to ModuleWords.catalogue(it.key, it.args)) }
            ?: (fieldErrors - "definition_value")
        // The typed text is cleared only when a value was actually added.
        if (added) value = ""
        showValues(done.values.map { Option(it.value, it.name) })
    }

    private fun showErrors(errors: List<FormError>) {
        // The first message for a field wins.
        val byField = LinkedHashMap<String, String>()
        for (error in errors) {
            byField.putIfAbsent(error.field, ModuleWords.catalogue(error.key, error.args))
        }
        fieldErrors = byField
        // Messages are deduplicated in first-seen order; with no errors the block becomes null.
        val lines = errors.map { ModuleWords.catalogue(it.key, it.args) }.distinct()
        this.errors = if (lines.isEmpty()) {
            null
        } else {
            // The heading uses the name as drawn, not the name typed since.
            FormErrors(ModuleWords.l("attributes_definition_error_adding_updating", form.fields.name), lines)
        }
    }

    fun error(field: String): String? = fieldErrors[field]

    /** Redraws the refused form; a toast becomes the heading of its error lines. */
    fun refused(done: AttributeSaved.Refused) {
        draw(done.form)
        // draw runs first so the lines come from the refused form; the toast then replaces only
        // the heading and keeps those lines.
        done.toast?.let { errors = FormErrors(ModuleWords.said(it.parts), errors?.lines ?: emptyList()) }
    }

    /**
     * Packs the editor for saving: the typed fields, flags in the order the form offered them.
     */
    fun typed(): AttributeFields = AttributeFields(
        name = name,
        kind = kind,
        group = group,
        unit = unit,
        flags = form.flagChoices.map { it.value }.filter { it in flags },
        newValues = pending.toList(),
    )

    companion object {
        const val GROUP = "0"
        const val DROPDOWN = "1"
        const val DECIMAL = "2"
    }
}
