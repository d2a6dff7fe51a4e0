/*
 * Builds the expense editor as a stepped form inside FormHost: step 0 shows date, supplier, tax
 * code and amounts, step 1 shows payment, wallet, category and branch, and any later step shows
 * employee and description. Every section reads and writes one shared ExpenseEditorState, and each
 * field fetches its validation message with state.error using the field's server key. onSave is
 * passed into the submit actions of several boxes, so confirming a field can start a save.
 * Supplier lookups go through the optional ExpensesService and are recorded on the state, so a
 * later pick can tell a suggested id from typed text.
 */
package com.obrevik.posv3.ui.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.SuggestField

import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Most labels here resolve through ModuleWords.l; the few Words.t calls below take a substitution
 * argument or use a different key set.
 */
private fun localize(key: String): String = ModuleWords.l(key)

/**
 * The editor, rendered by the shared [FormHost]: a stepped form whose
 * body shows the expense, the payment or the description section for
 * the current step.
 */
@Composable
fun ExpenseEditor(
    e: ExpenseEditorState,
    open: Boolean,
    service: ExpensesService?,
    onSave: () -> Unit,
    onClose: () -> Unit,
    onCategories: () -> Unit,
) {
    // The title depends on whether the form carries an id: with expenseId 42 it reads "<update>:
    // <expense id> 42", and with a null id it falls back to the plain "new" label.
    val form = e.form
    // The submit button stays disabled while e.saving is true, so repeated taps do not call onSave
    // again during a save.
    FormHost(
        open = open,
        title =
            if (form.expenseId != null) {
                "${localize("expenses_update")}: " +
                    "${localize("expenses_expense_id")} ${form.expenseId}"
            } else {
                localize("expenses_new")
            },
        onClose = onClose,
        requiredNote = localize("common_fields_required_message"),
        steps = e.steps,
        errors = e.errors,
        submit = FormButton(
            label = localize("common_submit"),
            icon = Icons.Filled.Save,
            enabled = !e.saving,
            testTag = "ExpenseSave",
            onPressed = { onSave() },
        ),
        rootTag = "ExpenseForm",
        body = { step ->
            when (step) {
                // Date, supplier, tax code and amounts.
                0 -> ExpenseSection(e, service, onSave)
                // Payment, wallet, category and branch.
                1 -> PaidSection(e, onCategories)
                // Employee and description.
                else -> DescriptionSection(e)
            }
        },
    )
}

/**
 * The date box is read-only: the date and time are chosen from the
 * Material pickers. The picker dialogs tag their buttons `*Choose`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExpenseSection(
    state: ExpenseEditorState,
    service: ExpensesService?,
    onSave: () -> Unit,
) {
    // The picker flags and the focus requester live only as long as this section is composed, so
    // leaving step 0 closes any open picker; the picked values themselves stay on state.
    val form = state.form
    val brand = LocalBrand.current
    val amountFocus = remember { FocusRequester() }
    var openDatePicker by remember { mutableStateOf(false) }
    var openTimePicker by remember { mutableStateOf(false) }
    Column {
        // The box is display-only: edits are dropped, and its text comes from state.date, with
        // errors shown under the "date" key.
        FormText(
            label = ModuleWords.required(localize("expenses_date")),
            controller = state.date,
            onValueChange = {},
            readOnly = true,
            error = state.error("date"),
            testTag = "ExpenseDateBox",
        )
        // Pick buttons opening the date and time pickers.
        Row(
            Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val pickLabel = localize("rpos_office_pick_date")
            // The date button takes weight 1f and stretches to fill the row, while the time button
            // keeps its natural width.
            FilledTonalButton(
                onClick = { openDatePicker = true },
                modifier =
                    Modifier.weight(1f).testTag("ExpenseDatePick").semantics {
                        contentDescription = pickLabel
                    },
            ) {
                // The label shows state.picked in the device locale's MEDIUM date style, so its
                // wording and order follow the locale.
                ButtonWords(
                    Icons.Filled.CalendarMonth,
                    state.picked.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)),
                )
            }
            FilledTonalButton(
                onClick = { openTimePicker = true },
                modifier =
                    Modifier.testTag("ExpenseTimePick").semantics {
                        contentDescription = pickLabel
                    },
            ) {
                // The SHORT time style gives hours and minutes only, with seconds omitted.
                ButtonWords(
                    Icons.Filled.Schedule,
                    state.picked.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)),
                )
            }
        }
    }
    Column {
        // Supplier with type-ahead suggestions. A lookup that fails never
        // surfaces as an error here: the suggestions are simply absent.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // suggest returns null, which means no list at all, when the form disallows
            // suggestions or no service is present; otherwise it returns (id string, label) pairs.
            SuggestField(
                value = state.supplierName,
                onValueChange = { state.typeSupplier(it) },
                label = localize("expenses_supplier_name"),
                hint = localize("expenses_start_typing_supplier_name"),
                leadingIcon = Icons.Filled.Storefront,
                suggest = { q ->
                    if (!form.canSuggest || service == null) {
                        null
                    } else {
                        // null results → no suggestions.
                        val hits = runCatching { service.suggestSuppliers(q) }.getOrNull()
                        // Each successful lookup replaces state.suggested, keyed by the id string;
                        // for example personId 7 labeled "X" becomes the key "7" with the value
                        // "X", which is what onPickSame checks with `in`.
                        hits?.also {
                            // Only the latest results are kept, so an id from an earlier result
                            // set no longer counts as suggested.
                            state.suggested = it.associate { p -> p.personId.toString() to p.label }
                        }?.map { it.personId.toString() to it.label }
                    }
                },
                noMatchLabel = { q -> Words.t("recv_no_suppliers_match", q) },
                onPick = state::pickSupplier,
                onPickSame = { v ->
                    // A suggested supplier is picked; any other entry saves.
                    if (v in state.suggested) state.pickSupplier(v) else onSave()
                },
                modifier = Modifier.weight(1f),
                testTag = "ExpenseSupplierBox",
            )
            // The remove button is shown only while supplierId is non-empty, and removal goes
            // through state.removeSupplier rather than clearing the text.
            if (state.supplierId.isNotEmpty()) {
                IconButton(
                    onClick = { state.removeSupplier() },
                    modifier = Modifier.padding(top = 8.dp).testTag("ExpenseRemoveSupplier"),
                ) {
                    Icon(
                        Icons.Filled.Close,
                        localize("rpos_office_remove_supplier"),
                        tint = brand.danger,
                    )
                }
            }
        }
        // Tip shown when supplier suggestions are unavailable.
        if (!form.canSuggest) {
            // When canSuggest is false, the suggest lambda above also returns null, so this note
            // explains why no list appears.
            FormNote(
                Words.t("ex_supplier_no_suggest"),
                Modifier.padding(top = 4.dp).testTag("ExpenseSupplierNote"),
            )
        }
    }
    // The tax code is written straight to state on each change, and confirming the box saves.
    FormText(
        label = localize("expenses_supplier_tax_code"),
        controller = state.taxCode,
        onValueChange = { state.taxCode = it },
        error = state.error("supplier_tax_code"),
        onSubmit = onSave,
        testTag = "ExpenseTaxCodeBox",
    )
    // Amount | Tax amount side by side. The currency sign rides in the
    // label; the amount takes the focus once when creating.
    val sign = form.currencySymbol.trim()
    // FormPair hands each side a modifier; only the amount side adds the focus requester, and only
    // that label is marked required.
    FormPair(
        left = { m ->
            FormAmount(
                label = ModuleWords.required(
                    localize("expenses_amount") + " (" + sign + ")",
                ),
                controller = state.amount,
                onValueChange = { state.amount = it },
                error = state.error("amount"),
                onSubmit = onSave,
                modifier = m.focusRequester(amountFocus),
                testTag = "ExpenseAmountBox",
            )
        },
        right = { m ->
            FormAmount(
                label = localize("expenses_tax_amount") + " (" + sign + ")",
                controller = state.tax,
                onValueChange = { state.tax = it },
                error = state.error("tax_amount"),
                onSubmit = onSave,
                modifier = m,
                testTag = "ExpenseTaxBox",
            )
        },
    )
    // The effect is keyed on the state object and guarded by state.focused, so focus moves to the
    // amount at most once per state, even if step 0 is shown again, and only for a new expense.
    // requestFocus can throw when the requester is not yet attached, and runCatching keeps that
    // from crashing the screen.
    LaunchedEffect(state) {
        if (!state.focused) {
            state.focused = true
            if (state.form.expenseId == null) runCatching { amountFocus.requestFocus() }
        }
    }
    // The Material date and time pickers.
    if (openDatePicker) {
        // Material's DatePicker works in UTC-midnight milliseconds, so the picked local date is
        // turned into UTC start-of-day; this keeps the highlighted day the same whatever the
        // device time zone.
        val pickerState =
            rememberDatePickerState(
                initialSelectedDateMillis =
                    state.picked.toLocalDate().atStartOfDay(ZoneOffset.UTC)
                        .toInstant().toEpochMilli(),
            )
        // On confirm, a null selection skips pickDay and only closes the dialog, so the earlier
        // date is kept.
        DatePickerDialog(
            onDismissRequest = { openDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let(state::pickDay)
                        openDatePicker = false
                    },
                    modifier = Modifier.testTag("ExpenseDateChoose"),
                ) { ButtonWords(Icons.Filled.Check, localize("common_ok")) }
            },
            dismissButton = {
                TextButton(onClick = { openDatePicker = false }) {
                    // Cancel and outside dismissal only clear the flag, leaving state.picked
                    // unchanged.
                    ButtonWords(Icons.Filled.Close, localize("common_cancel"))
                }
            },
        ) { DatePicker(state = pickerState) }
    }
    if (openTimePicker) {
        // The dial opens at the current picked hour and minute in 12-hour mode; the state still
        // reports hour as 0–23.
        val pickerState =
            rememberTimePickerState(
                initialHour = state.picked.hour,
                initialMinute = state.picked.minute,
                is24Hour = false,
            )
        // Confirm passes the dial's hour and minute to state.pickTime before the dialog closes.
        AlertDialog(
            onDismissRequest = { openTimePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.pickTime(pickerState.hour, pickerState.minute)
                        openTimePicker = false
                    },
                    modifier = Modifier.testTag("ExpenseTimeChoose"),
                ) {
                    ButtonWords(Icons.Filled.Schedule, localize("common_ok"))
                }
            },
            dismissButton = {
                TextButton(onClick = { openTimePicker = false }) {
                    ButtonWords(Icons.Filled.Close, localize("common_cancel"))
                }
            },
            title = null,
            text = { TimePicker(state = pickerState) },
        )
    }
}

/**
 * Payment, the optional wallet, the category and the branch.
 */
@Composable
private fun PaidSection(state: ExpenseEditorState, onCategories: () -> Unit) {
    val form = state.form
    // Each payment type string serves as both option value and label. A change goes through
    // choosePayment rather than a plain assignment, and its error key is "payment_type".
    FormChoice(
        label = localize("expenses_payment"),
        options = form.paymentTypes.map { Option(it, it) },
        value = state.payment,
        onChanged = { state.choosePayment(it) },
        error = state.error("payment_type"),
        testTag = "ExpensePaymentBox",
    )
    // Wallet choice, shown only when wallets are available.
    if (form.wallets.isNotEmpty()) {
        Column {
            // A leading "none" option comes before the wallets, which are keyed by walletId as a
            // string; wallets 3 and 5 give the options none, "3" and "5".
            FormChoice(
                label = localize("rpos_ewallet_expense_wallet"),
                options =
                    listOf(
                        Option(
                            "",
                            localize("rpos_ewallet_expense_none"),
                        ),
                    ) +
                        form.wallets.map {
                            Option(it.walletId.toString(), it.name)
                        },
                value = state.wallet,
                onChanged = { state.wallet = it },
                error = state.error("wallet_id"),
                testTag = "ExpenseWalletBox",
            )
            // The help note appears only together with the wallet choice, since both sit inside
            // the non-empty check.
            FormNote(localize("rpos_ewallet_expense_help"), Modifier.padding(top = 4.dp))
        }
    }
    Column {
        // Category options use the category's value as the key and its name as the label, with the
        // error key "category".
        FormChoice(
            label = localize("expenses_categories_name"),
            options = form.categories.map { Option(it.value, it.name) },
            value = state.category,
            onChanged = { state.category = it },
            error = state.error("category"),
            testTag = "ExpenseCategoryBox",
        )
        // No categories yet: a note, plus a link to the categories when
        // they may be managed.
        if (form.categories.isEmpty()) {
            // The note's text depends on canCategories, so users who may not manage categories see
            // the "ask" wording instead.
            FormNote(
                localize(
                    if (form.canCategories) "rpos_expenses_no_category"
                    else "rpos_expenses_no_category_ask",
                ),
                Modifier.padding(top = 4.dp).testTag("ExpenseNoCategory"),
            )
            // The link is offered only when categories may be managed, and it simply calls
            // onCategories.
            if (form.canCategories) {
                TextButton(
                    onClick = onCategories,
                    modifier =
                        Modifier.padding(top = 2.dp).testTag("ExpenseCategoriesLink"),
                ) {
                    ButtonWords(Icons.AutoMirrored.Filled.OpenInNew, localize("rpos_expenses_categories_link"))
                }
            }
        }
    }
    Column {
        // Branch errors come back under "location_id", not "branch".
        FormChoice(
            label = localize("rpos_expenses_branch"),
            options =
                form.branches.map {
                    // Each branch label is produced by ModuleWords.said from a one-element list
                    // holding that branch's words.
                    Option(it.value, ModuleWords.said(listOf(it.words)))
                },
            value = state.branch,
            onChanged = { state.branch = it },
            error = state.error("location_id"),
            testTag = "ExpenseBranchBox",
        )
        FormNote(localize("rpos_expenses_branch_help"), Modifier.padding(top = 4.dp))
    }
}

/**
 * Employee and description.
 */
@Composable
private fun DescriptionSection(state: ExpenseEditorState) {
    val form = state.form
    // Employee options are keyed by value and labeled by name, with errors under "employee_id".
    FormChoice(
        label = localize("expenses_employee"),
        options = form.employees.map { Option(it.value, it.name) },
        value = state.employee,
        onChanged = { state.employee = it },
        error = state.error("employee_id"),
        testTag = "ExpenseEmployeeBox",
    )
    // The description box has at least four lines and, unlike the tax code and amount boxes,
    // passes no onSubmit, so confirming it does not save.
    FormText(
        label = localize("expenses_description"),
        controller = state.description,
        onValueChange = { state.description = it },
        error = state.error("description"),
        minLines = 4,
        testTag = "ExpenseDescriptionBox",
    )
}
