package com.obrevik.posv3.ui.taxes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxRateListRow
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.TableColumn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The rates tab content: the editor panel when a rate is being edited, and the confirmation prompt.
 */
@Composable
private fun ratesTabContent(model: TaxesModel, asking: Asking, scope: CoroutineScope, main: MainCoroutineDispatcher) {
    val editor = model.editor
    if (editor != null) {
        // Keyed on the editor as well, so opening a different rate rebuilds the callback and
        // saving never targets a stale editor.
        val onSaveEditor: () -> Unit = remember(scope, main, model, editor) {
            { scope.launch(main) { saveTaxRateEditor(model, editor) } }
        }
        val onCloseEditor: () -> Unit = remember(model) { { closeTaxRateEditor(model) } }
        TaxRateEditor(editor, model.panelOpen, onSaveEditor, onCloseEditor)
    }

    // The dialog is composed whether or not an editor is open.
    ConfirmDialog(asking)
}

/** Human title for a rate row: code · category · jurisdiction (empty parts omitted). */
private fun rateTitle(row: TaxRateListRow): String =
    listOf(row.taxCode, row.taxCategory, row.jurisdictionName)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")

/**
 * Column builder keyed by the server's tax-rates column keys: only the known keys are kept, in a fixed order;
 * labels and sortability come from [TaxesScreen.columns].
 */
private fun rateColumns(screen: TaxesScreen): List<TableColumn<TaxRateListRow>> {
    val preferredOrder = listOf(
        "tax_code",
        "tax_code_name",
        "jurisdiction_name",
        "tax_category",
        "tax_rate",
        "rounding_code_name",
    )
    // Server columns outside this list are dropped, and the list's order wins over the server's
    // order.
    return screen.columns
        .filter { it.key in preferredOrder }
        .sortedBy { preferredOrder.indexOf(it.key) }
        .map { col ->
            val label = l(col.labelKey)
            // A null sort key leaves the column unsortable.
            val sortKey = if (col.sortable) col.key else null
            // The filter above leaves only "rounding_code_name" for the else branch, whose cell
            // shows the localized rounding key rather than a raw field.
            when (col.key) {
                "tax_code" -> TableColumn(label, width = 150.dp, sortKey = sortKey, primary = true) { it.taxCode }
                "tax_code_name" -> TableColumn(label, width = 200.dp, sortKey = sortKey, truncate = true) { it.taxCodeName }
                "jurisdiction_name" -> TableColumn(label, width = null, sortKey = sortKey) { it.jurisdictionName }
                "tax_category" -> TableColumn(label, width = 200.dp, sortKey = sortKey) { it.taxCategory }
                "tax_rate" -> TableColumn(label, width = 110.dp, alignEnd = true, sortKey = sortKey) { it.taxRate }
                else -> TableColumn(label, 150.dp, false, sortKey, true, false, true, content = { l(it.roundingKey) })
            }
        }
}
