package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.Option
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

@Composable
private fun InlineRow(state: RowTabState, row: TaxRowState, screen: TaxesScreen, submit: () -> Unit) {
    val brand = LocalBrand.current
    val rowColor = rowColor(row)
    Surface(modifier = Modifier.fillMaxWidth().testTag("TaxRow${row.number}"), shape = MaterialTheme.shapes.large, color = rowColor) {
        inlineRowContent(row, state, brand, screen, submit)
    }
}

@Composable
private fun RowFieldBox(field: RowField, row: TaxRowState, screen: TaxesScreen, submit: () -> Unit, modifier: Modifier) {
    // Field name plus row number makes the tag unique per cell, e.g. "Tax_tax_type_3".
    val testTag = "Tax_${field.name}_${row.number}"
    val error = row.fieldErrors[field.name]
    // Only the tax_type field is a choice, limited to the screen's tax types; every other field is
    // free text.
    if (field.name == "tax_type") {
        FormChoice(
            label = l(field.placeholderKey),
            options = screen.taxTypes.map { Option(it.value, l(it.labelKey)) },
            selected = row.value(field.name),
            onSelected = { row.values[field.name] = it },
            modifier = modifier,
            error = error,
            testTag = testTag
        )
    } else {
        // Fields whose names end in "_sequence" get a numeric keyboard, and the keyboard's submit
        // action calls submit.
        FormText(
            label = l(field.placeholderKey),
            value = row.value(field.name),
            onValueChange = { row.values[field.name] = it },
            modifier = modifier,
            error = error,
            keyboardType = if (field.name.endsWith("_sequence")) KeyboardType.Number else KeyboardType.Text,
            onSubmit = submit,
            testTag = testTag
        )
    }
}

@Composable
private fun RowButtons(state: RowTabState, row: TaxRowState) {
    val brand = LocalBrand.current
    // Adding the row number gives each row's buttons a distinct content description.
    val addLabel = l("rpos_catalogue_add_row") + " " + row.number
    val removeLabel = l("rpos_catalogue_remove_row") + " " + row.number
    IconButton(
        onClick = { state.addAfter(row) },
        modifier = Modifier.testTag("TaxRowAdd${row.number}")
    ) { Icon(Icons.Filled.Add, contentDescription = addLabel) }
    // Removing is disabled while only one row is left, so from this button the tab can never be
    // emptied.
    IconButton(
        onClick = { state.remove(row) },
        modifier = Modifier.testTag("TaxRowRemove${row.number}"),
        enabled = state.rows.size > 1
    ) { Icon(Icons.Filled.Remove, contentDescription = removeLabel) }
}

// Marked rows get a tinted error colour laid over the surface.
@Composable
private fun rowColor(row: TaxRowState): Color =
    if (row.marked) {
        // Compositing the translucent error tint over the surface gives an opaque colour, so
        // nothing behind the Surface shows through.
        MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.55f).compositeOver(MaterialTheme.colorScheme.surface)
    } else {
        MaterialTheme.colorScheme.surfaceContainerLow
    }

@Composable
private fun RowErrors(row: TaxRowState, modifier: Modifier = Modifier) {
    val brand = LocalBrand.current
    row.rowErrors.forEach { error ->
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = modifier)
    }
}

private fun launchSubmit(scope: CoroutineScope, dispatcher: MainCoroutineDispatcher, model: TaxesModel, state: RowTabState) {
    // The given dispatcher replaces the scope's own, so submitRows starts on that main dispatcher.
    scope.launch(dispatcher) { model.submitRows(state) }
}

private fun launchAdd(scope: CoroutineScope, dispatcher: MainCoroutineDispatcher, model: TaxesModel) {
    scope.launch(dispatcher) { model.addRow() }
}
