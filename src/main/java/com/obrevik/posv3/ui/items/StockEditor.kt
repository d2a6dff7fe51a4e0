/*
 * Renders a stock-adjustment form for one item inside a FormHost dialog. All values are read from
 * a StockEditorState, and edits are written back through its properties and methods. A background
 * effect asks ItemsService for the projected stock level whenever the change, branch or form
 * changes. The resulting line shows under the quantity row only when it is non-empty. Save is
 * reachable from both the submit button and the quantity field's next action, and the button is
 * disabled while e.saving is true.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormShown
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import kotlinx.coroutines.delay

@Composable
fun StockEditor(e: StockEditorState, open: Boolean, service: ItemsService?, onSave: () -> Unit, onClose: () -> Unit) {
    val brand = LocalBrand.current
    val form = e.form
    val change = e.change
    val branch = e.branch

    // Debounced preview of the stock level after the typed change at the chosen branch.
    var total by remember { mutableStateOf("") }
    // Any change to these keys cancels the running effect and starts a new one, so the delay acts
    // as a debounce. Typing "1" then "12" quickly ends with one query for "12".
    LaunchedEffect(change, branch, form) {
        delay(150)
        // The state is read again after the delay instead of using the captured keys, so the query
        // uses whatever is current at that moment.
        val latestBranch = e.branch
        val latestChange = e.change
        // The preview is cleared when there is no service, no branch or a blank change. It is also
        // cleared when the service returns null, through orEmpty, or throws a PosException.
        total = if (service == null || latestBranch == null || latestChange.isBlank()) ""
            else try {
                service.stockAfter(form.itemId, latestBranch, latestChange)
                    ?.let { ModuleWords.l("rpos_items_new_total", it) }.orEmpty()
            } catch (ex: PosException) {
                ""
            }
    }

    val focus = remember { FocusRequester() }
    // Only the non-empty parts are joined with a middle dot. For example, number "A12", an empty
    // name and category "Tools" give "A12 · Tools".
    val subtitle = listOf(form.itemNumber, form.name, form.category).filter(String::isNotEmpty)
        .joinToString(" \u00b7 ")

    FormHost(
        open = open,
        title = l("items_count"),
        onClose = onClose,
        subtitle = subtitle,
        errors = e.errors,
        tag = "StockForm",
        save = FormButton(l("common_submit"), Icons.Filled.Save, enabled = !e.saving, tag = "StockSave", onClick = onSave),
    ) {
        FormRow {
            // The weights of 3 and 2 give the branch choice three fifths of the row. Each location
            // becomes an option keyed by its id, and a selection goes through e::chooseBranch
            // rather than a direct assignment.
            FormChoice(l("items_stock_location"), form.locations.map { Option(it.locationId, it.name) }, e.branch, e::chooseBranch, modifier = Modifier.weight(3f), error = e.fieldErrors["stock_location"], testTag = "StockBranchBox")
            FormShown(l("items_current_quantity"), e.now, modifier = Modifier.weight(2f), testTag = "StockNowBox")
        }
        Column {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The minus and plus buttons adjust the amount through e.step with -1 and 1,
                // leaving the arithmetic to the state.
                FilledTonalIconButton(
                    { e.step(-1) },
                    modifier = Modifier.padding(top = 8.dp).size(48.dp).testTag("StockLess"),
                ) { Icon(Icons.Filled.Remove, contentDescription = null) }
                // The change is kept as text in e.change, and the keyboard's next action calls
                // onSave directly.
                FormAmount(ModuleWords.required(l("items_add_minus")), e.change, { e.change = it }, modifier = Modifier.weight(1f).focusRequester(focus), error = e.fieldErrors["newquantity"], onNext = onSave, testTag = "StockChangeBox")
                FilledTonalIconButton(
                    { e.step(1) },
                    modifier = Modifier.padding(top = 8.dp).size(48.dp).testTag("StockMore"),
                ) { Icon(Icons.Filled.Add, contentDescription = null) }
            }
            if (total.isNotEmpty()) {
                // The polite live region lets screen readers announce a new total without
                // interrupting current speech.
                Text(total, color = brand.ink, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 56.dp, top = 2.dp).testTag("StockNewTotal").semantics { liveRegion = LiveRegionMode.Polite })
            }
        }
        FormChoice(ModuleWords.required(l("rpos_items_reason")), e.reasons(), e.reason, { e.reason = it }, error = e.fieldErrors["reason"], testTag = "StockReasonBox")
        FormNote(l("rpos_items_reason_help"))
        // The note's maximum length comes from form.noteMax, converted to Int.
        FormText(l("items_inventory_comments"), e.note, { e.note = it }, maxLength = form.noteMax.toInt(), error = e.fieldErrors["trans_comment"], lines = 3, testTag = "StockNoteBox")
        // runCatching drops the exception requestFocus throws when the focus requester is not yet
        // attached to a node.
        LaunchedEffect(form.itemId) {
            // Focus the quantity field whenever another item is shown.
            runCatching { focus.requestFocus() }
        }
    }
}
