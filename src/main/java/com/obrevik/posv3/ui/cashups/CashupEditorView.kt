package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.cashups.`ComposableSingletons$CashupEditorKt` as Parts
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// The full cash-up editor: every field of one cash-up in four steps (opening, closing, payments,
// description). Each change of dates, amounts or counts asks the core again ([onRetype]) for the
// totals and the reconcile panel.

@Composable
fun CashupEditor(
    state: CashupEditorState,
    active: Boolean,
    onRetype: suspend () -> Unit,
    onSave: () -> Unit,
    onSlip: (Long) -> Unit,
    onBack: () -> Unit,
) {
    val e = state
    val form = e.form
    val brand = LocalBrand.current
    val tablet = localTablet.current
    val field = if (tablet) Modifier.widthIn(max = 460.dp) else Modifier.fillMaxWidth()
    // Same debounce as the closing editor: only the last of several quick changes asks again.
    LaunchedEffect(e.key, active) {
        if (!active || e.key == e.drawnKey || e.saving) return@LaunchedEffect
        delay(300L)
        withContext(Dispatchers.Main.immediate) { onRetype() }
    }
    FormHost(
        open = active,
        title = form.cashupId?.let { "#$it" } ?: l("module_cashups"),
        onClose = onBack,
        steps = e.steps,
        errors = e.errors,
        save = FormButton(l("common_save"), Icons.Filled.Save, !e.saving, "CashupEditorSave", onSave),
        tag = "CashupEditor",
    ) { step ->
        when (step) {
            0 -> {
                DateTimeField(l("cashups_open_date"), e.openDate, e.error("open_date"), "CashupEditorOpenDate", { e.pickDate(false, it) }) { h, m -> e.pickTime(false, h, m) }
                FormChoice(l("cashups_open_employee"), form.openEmployees.map { Option(it.value, it.name) }, e.openEmployee, { e.openEmployee = it },
                    field, error = e.error("open_employee_id"), testTag = "CashupEditorOpenEmployee")
                BigAmount(l("cashups_open_amount_cash"), e.openCash, { e.openCash = it }, form.currencySymbol, form.currencyAfter, "CashupEditorOpenCash",
                    error = e.error("open_amount_cash"), modifier = field)
                BigAmount(l("cashups_transfer_amount_cash"), e.transfer, { e.transfer = it }, form.currencySymbol, form.currencyAfter, "CashupEditorTransfer",
                    error = e.error("transfer_amount_cash"), modifier = field)
            }
            1 -> {
                DateTimeField(l("cashups_close_date"), e.closeDate, e.error("close_date"), "CashupEditorCloseDate", { e.pickDate(true, it) }) { h, m -> e.pickTime(true, h, m) }
                FormChoice(l("cashups_close_employee"), form.closeEmployees.map { Option(it.value, it.name) }, e.closeEmployee, { e.closeEmployee = it },
                    field, error = e.error("close_employee_id"), testTag = "CashupEditorCloseEmployee")
                // While the count is locked, the closed cash follows the counted total.
                BigAmount(l("rpos_cashups_counted"), e.closedCash, { e.closedCash = it }, form.currencySymbol, form.currencyAfter, "CashupEditorClosedCash",
                    error = e.error("closed_amount_cash"), readOnly = e.locked, modifier = field)
                if (e.locked) Text(l("rpos_cashups_from_count"), color = brand.muted, style = MaterialTheme.typography.bodySmall)
                (e.panel ?: form.reconcile)?.let { p ->
                    DenominationCount(
                        open = e.countOpen, onOpen = { e.countOpen = it }, lines = p.denominations, countTotal = p.countTotal,
                        pieces = e.pieces, onPieces = { value, n -> e.pieces[value] = n }, errors = e.countErrors, prefix = "Editor",
                    )
                    p.figures?.let { DrawerFiguresView(it, prefix = "CashupEditorFigures") }
                }
            }
            2 -> {
                BigAmount(l("cashups_closed_amount_due"), e.due, { e.due = it }, form.currencySymbol, form.currencyAfter, "CashupEditorDue",
                    error = e.error("closed_amount_due"), modifier = field)
                BigAmount(l("cashups_closed_amount_card"), e.card, { e.card = it }, form.currencySymbol, form.currencyAfter, "CashupEditorCard",
                    error = e.error("closed_amount_card"), modifier = field)
                BigAmount(l("cashups_closed_amount_check"), e.checks, { e.checks = it }, form.currencySymbol, form.currencyAfter, "CashupEditorCheck",
                    error = e.error("closed_amount_check"), modifier = field)
                // The core's total of the typed amounts, refreshed by each retype.
                Text(e.total.ifEmpty { form.totalText }, Modifier.testTag("CashupEditorTotal"), color = brand.ink, style = MaterialTheme.typography.titleMedium)
                e.error("closed_amount_total")?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
            else -> {
                FormText(l("cashups_description"), e.description, { e.description = it }, Modifier.fillMaxWidth(), error = e.error("description"), lines = 4)
                FormSwitch(l("rpos_cashups_remark"), e.note, { e.note = it }, testTag = "CashupEditorNote")
                // A saved, closed cash-up has a slip to print.
                val id = form.cashupId
                if (id != null && !form.closing) TextButton(onClick = { onSlip(id) }, modifier = Modifier.testTag("CashupEditorSlip"), content = Parts.`lambda$1066498001`)
            }
        }
    }
}

/** A date and time shown as the form's text; the calendar picks the day, the clock the time, each
 *  keeping the other part. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateTimeField(
    label: String,
    value: String,
    error: String?,
    tag: String,
    onDay: (java.time.LocalDate) -> Unit,
    onTime: (Int, Int) -> Unit,
) {
    var day by remember { mutableStateOf(false) }
    var time by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value, onValueChange = {}, readOnly = true, label = { Text(label) },
        isError = error != null, supportingText = error?.let { { Text(it) } },
        modifier = Modifier.fillMaxWidth().testTag(tag),
        trailingIcon = {
            Row(horizontalArrangement = Arrangement.spacedBy(0.dp)) {
                IconButton(onClick = { day = true }, modifier = Modifier.testTag("${tag}Day"), content = Parts.`lambda$786765903`)
                IconButton(onClick = { time = true }, modifier = Modifier.testTag("${tag}Time"), content = Parts.`lambda$1987951416`)
            }
        },
    )
    if (day) {
        val picker = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { day = false },
            confirmButton = {
                TextButton(onClick = {
                    day = false
                    // The picker answers in UTC-midnight millis.
                    picker.selectedDateMillis?.let { onDay(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                }, content = Parts.`lambda$-1744379741`)
            },
            dismissButton = { TextButton(onClick = { day = false }, content = Parts.`lambda$-1724838619`) },
        ) { DatePicker(picker, title = Parts.`lambda$1238389119`) }
    }
    if (time) {
        val picker = rememberTimePickerState()
        AlertDialog(
            onDismissRequest = { time = false },
            confirmButton = { TextButton(onClick = { time = false; onTime(picker.hour, picker.minute) }, content = Parts.`lambda$-233685914`) },
            dismissButton = { TextButton(onClick = { time = false }, content = Parts.`lambda$-1602146524`) },
            text = { TimePicker(picker) },
        )
    }
}
