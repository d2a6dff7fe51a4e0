/*
 * Renders a dialog form for an attribute definition. It reads its fields from an
 * AttributeEditorState and writes each edit straight back into that state, while saving, closing
 * and adding or removing values are passed up as callbacks. AttributeEditor builds the title and
 * the submit button from the form's new and read-only flags, places the inputs inside FormHost and
 * hands the list of values to ValuesSection. Read-only mode disables every input, leaves out the
 * submit button and hides the add and remove controls. The state's flagsShown, unitShown and
 * valuesShown decide which optional sections appear.
 */
package com.obrevik.posv3.ui.attributes

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormTicks
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * Every label and message in this file is looked up by key through ModuleWords.l.
 */
private fun translate(key: String): String = ModuleWords.l(key)

/** Adds an attribute definition or updates (or, when read-only, views) one. */
@Composable
fun AttributeEditor(
    e: AttributeEditorState, open: Boolean,
    onSave: () -> Unit, onClose: () -> Unit,
    onAddValue: () -> Unit, onRemoveValue: (String) -> Unit,
) {
    val form = e.form
    val readOnly = form.readOnly
    // For example, an existing definition named "Colour" gets the translated "attributes_update"
    // text followed by ": Colour". New definitions, and existing ones whose name is empty, get no
    // suffix.
    val title = translate(if (form.isNew) "attributes_new" else "attributes_update") +
        (if (!form.isNew && form.fields.name.isNotEmpty()) ": ${form.fields.name}" else "")
    // The button is enabled only while e.saving is false, so it cannot be pressed again during a
    // save. When the form is read-only, null is passed as save instead.
    val submit: FormButton? = if (!readOnly) FormButton(
        translate("common_submit"), Icons.Filled.Save, !e.saving, "AttributeSave",
    ) { onSave() } else null
    FormHost(
        open, title, onClose, translate("common_fields_required_message"),
        errors = e.errors,
        save = submit,
        tag = "AttributeForm",
    ) {
        if (readOnly) {
            InfoBar(BarTone.Info, translate("common_system_only_note"), tag = "AttributeFormReadOnly")
        }
        val nameFocus = remember { FocusRequester() }
        // The name is locked for categories as well as in read-only mode. Its IME action calls
        // onSave, the same callback the submit button uses.
        FormText(
            label = ModuleWords.required(translate("attributes_definition_name")),
            value = e.name, onValueChange = { e.name = it },
            error = e.error("definition_name"), enabled = !form.isCategory && !readOnly,
            onImeAction = onSave, modifier = Modifier.fillMaxWidth().focusRequester(nameFocus),
            testTag = "AttributeName",
        )
        // typeLocked is checked on its own, so the type can stay fixed while the other fields
        // remain editable.
        FormChoice(
            label = ModuleWords.required(translate("attributes_definition_type")),
            options = e.types, value = e.kind, onValueChange = { e.kind = it },
            error = e.error("definition_type"), enabled = !form.typeLocked && !readOnly, testTag = "AttributeType",
        )
        // Categories get no group choice at all, not just a disabled one.
        if (!form.isCategory) {
            FormChoice(
                label = translate("attributes_definition_group"),
                options = e.groups, value = e.group, onValueChange = { e.group = it },
                error = e.error("definition_group"),
                enabled = !readOnly, testTag = "AttributeGroup",
            )
        }
        if (e.flagsShown) {
            Column(Modifier.fillMaxWidth().testTag("AttributeFlags")) {
                FormHeading(translate("attributes_definition_flags"))
                // Each flag choice becomes an Option that pairs its value with its translated
                // name. e.flags holds the values that are currently ticked.
                FormTicks(
                    options = form.flagChoices.map { Option(it.value, translate(it.name)) },
                    value = e.flags, onValueChange = { e.flags = it },
                    modifier = Modifier.padding(top = 4.dp), enabled = !readOnly,
                )
            }
        }
        if (e.unitShown) {
            FormText(
                label = translate("attributes_definition_unit"),
                value = e.unit, onValueChange = { e.unit = it },
                error = e.error("definition_unit"), enabled = !readOnly,
                onImeAction = onSave, testTag = "AttributeUnit",
            )
        }
        if (e.valuesShown) {
            ValuesSection(e, readOnly, onAddValue, onRemoveValue)
        }
        // Focuses the name field once when a new definition is opened for editing.
        LaunchedEffect(form.definitionId) {
            if (form.isNew && !readOnly && !e.focused) {
                e.focused = true
                runCatching { nameFocus.requestFocus() }
            }
        }
    }
}

/**
 * Shows the entry field and add button when the form is editable, then a card listing the values
 * already added. The heading appears only in read-only mode, because in editable mode the text
 * field's label already names the section.
 */
@Composable
private fun ValuesSection(
    state: AttributeEditorState, readOnly: Boolean,
    onAdd: () -> Unit, onRemove: (String) -> Unit,
) {
    val brand = LocalBrand.current
    Column(Modifier.fillMaxWidth().testTag("AttributeValues"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (readOnly) {
            FormHeading(translate("attributes_definition_values"))
        }
        // The add button is defined once and reused by both layouts, each passing its own
        // placement modifier. It is enabled only while the pending text in state.value is
        // non-empty.
        val addButton: @Composable (Modifier) -> Unit = { mod ->
            FilledTonalButton(onAdd, mod.testTag("AttributeAddValue"), state.value.isNotEmpty()) {
                Text(translate("common_add_item"))
            }
        }
        if (!readOnly) {
            // On tablets the input and the button share one row, with the input weighted to take
            // the remaining width. On phones they are stacked and the button is aligned to the
            // end.
            if (LocalTablet.current) {
                FormRow {
                    FormText(
                        label = translate("attributes_definition_values"),
                        value = state.value, onValueChange = { state.value = it },
                        onImeAction = onAdd, modifier = Modifier.weight(1f),
                        error = state.error("definition_value"), testTag = "AttributeValue",
                    )
                    addButton(Modifier.padding(top = 8.dp))
                }
            } else {
                FormText(
                    label = translate("attributes_definition_values"),
                    value = state.value, onValueChange = { state.value = it },
                    onImeAction = onAdd, error = state.error("definition_value"), testTag = "AttributeValue",
                )
                addButton(Modifier.align(Alignment.End))
            }
        }
        // The card is drawn only when there are values. animateContentSize animates its height as
        // rows are added or removed.
        if (state.values.isNotEmpty()) {
            Surface(
                Modifier.fillMaxWidth().animateContentSize(),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surfaceContainer,
            ) {
                Column {
                    // A divider is drawn only before rows after the first, so three values produce
                    // two dividers.
                    state.values.forEachIndexed { index, value ->
                        if (index > 0) {
                            HorizontalDivider(color = brand.line.copy(alpha = 0.6f))
                        }
                        // The row's test tag and the remove callback both use value.label as the
                        // key, so a value is identified by its label text.
                        Row(
                            Modifier.fillMaxWidth().heightIn(min = 48.dp)
                                .padding(start = 16.dp, end = 4.dp)
                                .testTag("AttributeValueRow_${value.label}"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                value.label, Modifier.weight(1f), color = brand.ink,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            if (!readOnly) {
                                IconButton(
                                    onClick = { onRemove(value.label) },
                                    modifier = Modifier.testTag("AttributeRemoveValue_${value.label}"),
                                ) {
                                    // The content description joins the translated delete word
                                    // with the value's label, so each delete icon is announced
                                    // together with the value it removes.
                                    Icon(
                                        Icons.Filled.Delete,
                                        "${translate("common_delete")}: ${value.label}",
                                        tint = brand.danger,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
