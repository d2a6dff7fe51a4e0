package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.obrevik.pos.core.DraftLine
import com.obrevik.pos.core.DraftPage
import com.obrevik.pos.core.DraftRow
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.TextButton

/**
 * The drafts queue: the list of uploaded delivery drafts by status tab, and one draft with its
 * lines, approve and reject. Which one shows follows [ReceivingModel.view].
 */
@Composable
fun DraftsView(model: ReceivingModel, tablet: Boolean) {
    val draft = model.draft
    Column(Modifier.fillMaxSize().padding(horizontal = if (tablet) 24.dp else 16.dp, vertical = 12.dp)) {
        // The head: back to the register, and from a draft back to its list.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = model::backToReceiving, modifier = Modifier.testTag("drafts-back"), content = registerButton)
            if (model.view is RecvView.Draft) {
                TextButton(onClick = model::backToDrafts, modifier = Modifier.testTag("drafts-list"), content = draftsTitleButton)
            }
        }
        model.flash?.let {
            RecvBar(if (it.done) BarKind.Success else BarKind.Warning, said(it.message), null,
                Modifier.padding(top = 8.dp).testTag("drafts-flash"), onClose = { model.flash = null })
        }
        model.draftsProblem?.let {
            RecvBar(BarKind.Error, it.title, it.fix, Modifier.padding(top = 8.dp).testTag("drafts-problem"))
        }
        // A refusal leaves only its bar.
        if (model.draftsRefused) return@Column
        val view = model.view
        if (view is RecvView.Draft && draft != null && draft.draftId == view.draftId) DraftPageView(model, draft)
        else DraftList(model)
    }
}

@Composable
private fun DraftList(model: ReceivingModel) {
    val list = model.drafts ?: return
    Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        list.counts.forEach { c ->
            FilterChip(
                selected = c.status == list.tab,
                onClick = { model.pickTab(c.status) },
                label = { Text("${Words.line("rpos_drafts_status_" + c.status)} (${c.count})") },
                modifier = Modifier.testTag("drafts-tab-${c.status}"),
            )
        }
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (list.rows.isEmpty()) item(content = draftsEmptyState)
        items(list.rows, key = { it.draftId }) { row -> DraftCard(model, row) }
    }
}

@Composable
private fun DraftCard(model: ReceivingModel, row: DraftRow) {
    val open = remember(model, row) { { model.openDraft(row.draftId) } }
    RecvCard(Modifier.fillMaxWidth().clickable(onClick = open).testTag("draft-${row.draftId}"), androidx.compose.foundation.layout.PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${row.supplierName} · ${row.drNo}", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Text(row.total, style = MaterialTheme.typography.titleMedium)
        }
        // An overdue draft carries its date in the error colour.
        Text(
            "${row.drDate} · ${row.locationName} · ${row.lines} · ${row.uploadedBy} ${row.uploadedAt}",
            style = MaterialTheme.typography.bodySmall,
            color = if (row.overdue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun DraftPageView(model: ReceivingModel, d: DraftPage) {
    var rejecting by remember(d.draftId) { mutableStateOf(false) }
    var approving by remember(d.draftId) { mutableStateOf(false) }
    var reason by remember(d.draftId) { mutableStateOf("") }
    val enabled = model.slow == 0
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("${d.label} · ${d.status}", style = MaterialTheme.typography.titleLarge)
                Fact(Words.line("suppliers_supplier"), d.supplierName)
                Fact("DR", "${d.drNo} · ${d.drDate}")
                if (d.instruction.isNotEmpty()) Fact(Words.line("rpos_drafts_instruction"), d.instruction)
                Fact(Words.line("sales_total"), d.total)
                if (d.reason.isNotEmpty()) Fact(Words.line("rpos_drafts_reason"), d.reason)
                d.problems.forEach { RecvBar(BarKind.Warning, said(it), null) }
                d.refusal?.let { RecvBar(BarKind.Info, Words.line(it), null) }
                // Each receiving saved from this draft opens its slip.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    d.receivings.forEach { id ->
                        AssistChip(onClick = { model.openReceipt(id) }, label = { Text("RECV $id") }, leadingIcon = receiptIcon)
                    }
                }
            }
        }
        item(content = linesHeading)
        if (d.lines.isEmpty()) item(content = noLinesText)
        items(d.lines, key = { "${it.page}-${it.line}" }) { DraftLineRow(it) }
        // Approve and reject only where the core allows it.
        if (d.canApprove) item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FilledTonalButton(onClick = { approving = true }, enabled = enabled, modifier = Modifier.testTag("draft-approve"), content = approveButton)
                DangerTextButton(androidx.compose.material.icons.Icons.Filled.Close, Words.line("rpos_drafts_reject"), { rejecting = true },
                    Modifier.testTag("draft-reject"), enabled)
            }
        }
    }
    if (approving) {
        AlertDialog(
            onDismissRequest = { approving = false },
            confirmButton = { TextButton(onClick = { approving = false; model.approve(d) }, content = approveTextButton) },
            dismissButton = { TextButton(onClick = { approving = false }, content = cancelButton) },
            icon = approveIcon,
            title = approveText,
            text = approveConfirmText,
        )
    }
    if (rejecting) {
        AlertDialog(
            onDismissRequest = { rejecting = false },
            // A reason is required; the core keeps it with the draft.
            confirmButton = {
                TextButton(onClick = { rejecting = false; model.reject(d, reason.trim()) }, enabled = reason.isNotBlank()) {
                    Text(Words.line("rpos_drafts_reject"))
                }
            },
            dismissButton = { TextButton(onClick = { rejecting = false }, content = cancelButton) },
            title = { Text(Words.line("rpos_drafts_reject")) },
            text = {
                OutlinedTextField(reason, { reason = it }, label = reasonText, placeholder = reasonExampleText,
                    modifier = Modifier.fillMaxWidth().testTag("draft-reason"))
            },
            // Under the host (Robolectric) a text field in a dialog window of the platform's width
            // is laid out anew every frame, so Compose never goes idle; the dialog's own width
            // (and a margin) keeps it still.
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }
}

@Composable
private fun DraftLineRow(l: DraftLine) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row {
            Text(l.itemName.ifEmpty { l.drText }, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            Text(l.amount, style = MaterialTheme.typography.bodyLarge)
        }
        Text(
            "${l.drQtyText} ${l.drUnit} · ${l.price}" + (if (l.lot.isNotEmpty()) " · ${l.lot}" else "") +
                (if (l.expiry.isNotEmpty()) " · ${l.expiry}" else "") + l.flags.joinToString("") { " · " + Words.line(it) },
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
