/*
 * Holds the editable state of a cashup form as Compose state and rebuilds it whenever a
 * `CashupForm` arrives through `draw`. User edits change the text fields, the denomination
 * `pieces` and the picked date and time. `typed` collects them into `CashupFields`. `keyOf`
 * reduces those fields to a comparison string, and `drawnKey` stores that string as it stood after
 * the last `draw` or `applyTyped`. Validation errors are split by `showErrors` into per-field
 * messages, denomination messages and one general list, and the steps holding errors are marked.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Payments
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.CashupFields
import com.obrevik.pos.core.CashupForm
import com.obrevik.pos.core.CashupTyped
import com.obrevik.pos.core.Choice
import com.obrevik.pos.core.DenominationTyped
import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.ReconcilePanel
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Editor state for a cashup form: typed field values, the denomination count
 * and the validation errors, grouped into opening, closing, payment and
 * description steps.
 */
class CashupEditorState(
    first: CashupForm,
) {
    /**
     * Four steps with indexes 0 to 3, in the same order as the step numbers used in `stepOf` and
     * by `showErrors`.
     */
    val steps = FormSteps(
        listOf(
            FormStep(Words.t("cu_step_opening"), Icons.Filled.LockOpen),
            FormStep(Words.t("cu_step_closing"), Icons.Filled.Lock),
            FormStep(Words.t("cu_step_payments"), Icons.Filled.Payments),
            FormStep(l("cashups_description"), Icons.AutoMirrored.Filled.Notes),
        ),
    )
    var asked = 0

    /**
     * Only `draw` replaces it. `typed` reads its `reconcile`, and the date pickers read its
     * `dateFormat`.
     */
    var form by mutableStateOf(first)
        private set

    var openDate by mutableStateOf("")
    var closeDate by mutableStateOf("")
    var openEmployee by mutableStateOf("")
    var closeEmployee by mutableStateOf("")

    var openCash by mutableStateOf("")
    var transfer by mutableStateOf("")

    var closedCash by mutableStateOf("")
    var due by mutableStateOf("")
    var card by mutableStateOf("")
    var checks by mutableStateOf("")
    var note by mutableStateOf(false)

    var description by mutableStateOf("")

    /**
     * Both are written by `draw` and by `applyTyped`.
     */
    var total by mutableStateOf("")
        private set
    var locked by mutableStateOf(false)
        private set

    var panel by mutableStateOf<ReconcilePanel?>(null)
        private set
    /**
     * Maps each denomination value to the piece count the user typed, kept as text.
     */
    val pieces = mutableStateMapOf<Long, String>()
    var countOpen by mutableStateOf(false)

    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set
    var countErrors by mutableStateOf<List<String>>(emptyList())
        private set

    /**
     * These moments back the date and time pickers. `pickDate` changes only the day and keeps the
     * time, while `pickTime` changes only the hour and minute.
     */
    var openPicked: LocalDateTime = LocalDateTime.now()
        private set
    var closePicked: LocalDateTime = LocalDateTime.now()
        private set

    /**
     * Compare it with `key` to tell whether dates, amounts or counts changed after the last draw
     * or recalculation.
     */
    var drawnKey = ""
        private set

    init {
        draw(first, keepTyped = false)
        // A closing form opens on the closing step (index 1); any other form opens on the opening
        // step.
        steps.show(if (first.closing) 1 else 0)
    }

    /**
     * Overwrites every typed value with the drawn one. The key is taken after `drawPanel`, because
     * `typed` reads `panel` and `pieces`. Errors are shown last.
     */
    fun draw(drawn: CashupForm, keepTyped: Boolean) {
        form = drawn
        openDate = drawn.fields.openDate
        closeDate = drawn.fields.closeDate
        openPicked = isoMoment(drawn.openDateIso)
        closePicked = isoMoment(drawn.closeDateIso)
        openEmployee = drawn.openEmployees.chosen(drawn.fields.openEmployeeId)
        closeEmployee = drawn.closeEmployees.chosen(drawn.fields.closeEmployeeId)
        openCash = drawn.fields.openAmountCash
        transfer = drawn.fields.transferAmountCash
        closedCash = drawn.fields.closedAmountCash
        note = drawn.fields.note
        due = drawn.fields.closedAmountDue
        card = drawn.fields.closedAmountCard
        checks = drawn.fields.closedAmountCheck
        total = drawn.totalText
        description = drawn.fields.description
        locked = drawn.countedLocked

        drawPanel(drawn.reconcile, keepTyped)

        drawnKey = keyOf(typed())
        showErrors(drawn.errors)
    }

    /**
     * With no choices, the raw id is used, or "" when it is null. Otherwise the matching choice is
     * used, falling back to the first choice. For example, choices "3" and "7" with id "9" give
     * "3".
     */
    private fun List<Choice>.chosen(value: String?): String =
        if (isEmpty()) value.orEmpty() else firstOrNull { it.value == value.orEmpty() }?.value ?: get(0).value

    /**
     * The panel is always replaced. With `keepTyped` set and counts already typed, the user's
     * counts are kept. Otherwise they are reloaded, and the count section opens if any count is
     * non-blank.
     */
    private fun drawPanel(p: ReconcilePanel?, keepTyped: Boolean) {
        panel = p
        if (p != null && (!keepTyped || pieces.isEmpty())) {
            pieces.clear()
            p.denominations.forEach { pieces[it.value] = it.pieces }
            countOpen = pieces.values.any { it.isNotBlank() }
        }
    }

    /**
     * A field known to `stepOf` keeps only its first message. Fields starting with "denomination_"
     * go to `countErrors`, mark step 1 and open the count section. Any other field appears only in
     * the general list. That general list holds every error's text with duplicates removed, so an
     * empty input clears all error state.
     */
    fun showErrors(list: List<FormError>) {
        val byField = LinkedHashMap<String, String>()
        val byCount = mutableListOf<String>()
        val steps = mutableSetOf<Int>()
        for (err in list) {
            val text = ModuleWords.worded(err.key, err.args)
            val field = stepOf[err.field]
            when {
                field != null -> {
                    byField.putIfAbsent(err.field, text)
                    steps.add(field)
                }
                err.field.startsWith("denomination_") -> {
                    byCount.add(text)
                    steps.add(1)
                    countOpen = true
                }
            }
        }
        fieldErrors = byField
        countErrors = byCount.distinct()
        this.steps.mark(steps)
        val general = list.map { ModuleWords.worded(it.key, it.args) }
            .distinct()
        this.errors = if (general.isNotEmpty()) {
            FormErrors(l("cashups_error_adding_updating"), general)
        } else {
            null
        }
    }

    fun error(field: String): String? = fieldErrors[field]

    fun typed(): CashupFields {
        // Counts follow the current `panel`, or `form.reconcile` when `panel` is null. The result
        // is null when the form has no `reconcile`. A denomination with no entry is sent as "".
        val panel = form.reconcile?.let { (panel ?: it).denominations }
            ?.map { line -> DenominationTyped(line.value, pieces[line.value].orEmpty()) }
        return CashupFields(
            openDate = openDate,
            closeDate = closeDate,
            openEmployeeId = openEmployee,
            closeEmployeeId = closeEmployee,
            openAmountCash = openCash,
            transferAmountCash = transfer,
            closedAmountCash = closedCash,
            closedAmountDue = due,
            closedAmountCard = card,
            closedAmountCheck = checks,
            note = note,
            description = description,
            denominations = panel,
        )
    }

    /**
     * Employees, note and description are left out, so editing them does not change the key.
     * Amounts and counts are trimmed; dates are not. For example, dates d1 and d2, amounts 100, 0,
     * 50, 0, 0, 0 and counts 5 to 2 and 10 empty give "d1#d2#100#0#50#0#0#0|5=2|10=".
     */
    fun keyOf(t: CashupFields): String {
        val money = listOf(
            t.openDate,
            t.closeDate,
            t.openAmountCash.trim(),
            t.transferAmountCash.trim(),
            t.closedAmountCash.trim(),
            t.closedAmountDue.trim(),
            t.closedAmountCard.trim(),
            t.closedAmountCheck.trim(),
        ).joinToString("#")
        val items = t.denominations.orEmpty().joinToString("|") { "${it.value}=${it.pieces.trim()}" }
        return "$money|$items"
    }

    val key: String
        get() = keyOf(typed())

    /**
     * When the count is locked, `closedCash` takes the count total before the key is recomputed,
     * so the overwrite is not reported as a user change. Counts the user has typed are kept when
     * the panel is redrawn.
     */
    fun applyTyped(answer: CashupTyped) {
        total = answer.totalText
        if (answer.locked) closedCash = answer.countTotal
        locked = answer.locked
        answer.reconcile?.let { drawPanel(it, keepTyped = true) }
        drawnKey = keyOf(typed())
    }

    /**
     * `phpFormat` turns the moment into text with the form's `dateFormat`.
     */
    fun pickDate(closing: Boolean, day: LocalDate) {
        if (closing) {
            closePicked = day.atTime(closePicked.toLocalTime())
            closeDate = phpFormat(closePicked, form.dateFormat)
        } else {
            openPicked = day.atTime(openPicked.toLocalTime())
            openDate = phpFormat(openPicked, form.dateFormat)
        }
    }

    fun pickTime(closing: Boolean, hour: Int, minute: Int) {
        if (closing) {
            // Seconds and nanoseconds carry over from the previous value.
            closePicked = closePicked.withHour(hour).withMinute(minute)
            closeDate = phpFormat(closePicked, form.dateFormat)
        } else {
            openPicked = openPicked.withHour(hour).withMinute(minute)
            openDate = phpFormat(openPicked, form.dateFormat)
        }
    }

    companion object {
        /**
         * Maps the field names used in errors to step indexes. `closed_amount_total` has no typed
         * field of its own, yet it still marks the payments step.
         */
        val stepOf = mapOf(
            "open_date" to 0,
            "open_employee_id" to 0,
            "open_amount_cash" to 0,
            "transfer_amount_cash" to 0,
            "close_date" to 1,
            "close_employee_id" to 1,
            "closed_amount_cash" to 1,
            "closed_amount_due" to 2,
            "closed_amount_card" to 2,
            "closed_amount_check" to 2,
            "closed_amount_total" to 2,
            "description" to 3,
        )
    }
}
