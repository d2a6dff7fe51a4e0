package com.obrevik.posv3.ui.cashups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ClosingFields
import com.obrevik.pos.core.ClosingForm
import com.obrevik.pos.core.DenominationTyped
import com.obrevik.pos.core.FormError
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * The closing form, opened: what is being typed, what is asked, what is wrong, and where the steps stand.
 */
class ClosingEditorState(first: ClosingForm) {

    var asked = 0

    /** The form's steps. */
    val steps = FormSteps(
        listOf(
            FormStep(l("rpos_cashups_counted"), Icons.Filled.Payments),
            FormStep(l("rpos_cashups_gcash"), Icons.Filled.PhoneAndroid),
            FormStep(l("rpos_cashups_reconcile_title"), Icons.AutoMirrored.Filled.FactCheck),
        ),
    )

    /** The form the editor last drew from, the source of what is asked and what is shown. */
    var form by mutableStateOf(first)
        private set

    /** Cash counted at close, as typed. */
    var counted by mutableStateOf("")

    /** Denomination pieces as typed, keyed by denomination value. */
    val pieces = mutableStateMapOf<Long, String>()

    /** GCash counted at close, as typed. */
    var gcash by mutableStateOf("")

    /** The remark, as typed. */
    var remark by mutableStateOf("")

    /** Whether the count (denomination table) is showing. */
    var countOpen by mutableStateOf(false)

    /** Whether a save is in flight. */
    var saving by mutableStateOf(false)

    /** The form-wide failure shown as the screen's status. */
    var errors by mutableStateOf<FormErrors?>(null)

    /** The counted-cash field's error, shown on the field, not above the body. */
    var countedError by mutableStateOf<String?>(null)
        private set

    /** The GCash-counted field's error, shown on the field, not above the body. */
    var gcashError by mutableStateOf<String?>(null)
        private set

    /** The remark field's error, shown on the field, not above the body. */
    var remarkError by mutableStateOf<String?>(null)
        private set

    /**
     * Denomination-line messages, which name the denomination and so read as themselves on the count table, not as a field error.
     */
    var countErrors by mutableStateOf<List<String>>(emptyList())
        private set

    /** How many jumps to a failure have been asked. */
    var focusAsk by mutableIntStateOf(0)
        private set

    /** The field [focusAsk] asks the body to land on. */
    var focusField = "closed_amount_cash"
        private set

    /** The key of the fields as last drawn. */
    var drawnKey = ""
        private set

    /** Whether this cashup is still the open one being closed. */
    val open: Boolean get() = form.cashupId != null && form.stillOpen

    /** Whether the GCash remark is on screen. */
    val remarkShown: Boolean get() = form.remarkShown || remarkError != null

    /** The key of the fields as currently typed. */
    val key: String get() = keyOf(typed())

    /**
     * Draw first so the steps exist before errors mark them. Errors do not jump here, then step 0
     * is shown.
     */
    init {
        draw(first, keepTyped = false)
        showErrors(first.errors, jump = false)
        steps.show(0)
    }

    /**
     * Draw one recompute.
     */
    fun draw(drawn: ClosingForm, keepTyped: Boolean) {
        form = drawn

        // With nothing open there is nothing to close, the page names it instead of showing the form.
        if (!open && drawn.errors.none { it.field == "_" }) {
            errors =
                FormErrors(
                    l(
                        if (drawn.cashupId == null) {
                            "cashups_no_cashups_to_display"
                        } else {
                            "rpos_cashups_already_closed"
                        },
                    ),
                )
        }

        // A locked form always shows its own counted text.
        if (!keepTyped || drawn.locked) counted = drawn.countedText

        // Keeping what was typed leaves the count, GCash and remark alone.
        if (!keepTyped) {
            pieces.clear()
            drawn.denominations.forEach { pieces[it.value] = it.pieces }
            // The count table opens on draw only when at least one denomination already has
            // pieces.
            countOpen = pieces.values.any { it.isNotBlank() }
            gcash = drawn.gcashText
            remark = drawn.remark
        }

        // The GCash step shows only when GCash is asked.
        steps.setShown(1, drawn.gcashAsked)
        // Keyed from what is now typed, so key equals drawnKey until something is changed after
        // this draw.
        drawnKey = keyOf(typed())
    }

    /**
     * Show a failure on the field it names, and jump to that stage when asked.
     */
    fun showErrors(list: List<FormError>, jump: Boolean) {
        var counted: String? = null
        var gcash: String? = null
        var remark: String? = null
        val lines = mutableListOf<String>()
        val marked = mutableSetOf<Int>()
        // The earliest flagged step and its field.
        var focus: Pair<Int, String>? = null

        fun at(step: Int, field: String) {
            marked += step
            val current = focus
            // The lowest step wins, and on a tie the first failure listed keeps the focus.
            if (current == null || step < current.first) focus = step to field
        }
        list.forEach { item ->
            val text = ModuleWords.worded(item.key, item.args)
            when {
                item.field == "closed_amount_cash" -> {
                    // Only the first message for a field is kept.
                    counted = counted ?: text
                    at(0, item.field)
                }
                item.field == "gcash_counted" -> {
                    gcash = gcash ?: text
                    at(1, item.field)
                }
                item.field == "remark" -> {
                    remark = remark ?: text
                    at(2, item.field)
                }
                // Denomination failures show on the count table, which is opened so they are seen.
                item.field.startsWith("denomination_") -> {
                    lines.add(text)
                    countOpen = true
                    at(0, item.field)
                }
            }
        }
        countedError = counted
        gcashError = gcash
        remarkError = remark
        // A message repeated by several failures is listed once.
        countErrors = lines.distinct()

        // Without a jump the form-wide status and the focus ask are left as they were.
        if (!jump) {
            // Mark the steps without leaving the current one.
            val asking = steps.current
            steps.mark(marked)
            // Restores the step that was showing before marking, so the user is not moved.
            steps.show(asking)
            return
        }

        steps.mark(marked)
        // Failures on "_" are form-wide and are joined into the headline. The fallback wording is
        // used when only field failures came back.
        val general = list.filter { it.field == "_" }
            .map { ModuleWords.worded(it.key, it.args) }.distinct()
        // Every field failure is also listed under the headline.
        val whole = list.filterNot { it.field == "_" }
            .map { ModuleWords.worded(it.key, it.args) }.distinct()
        errors =
            if (general.isEmpty() && whole.isEmpty()) {
                // An empty list clears a status left by an earlier save.
                null
            } else {
                FormErrors(
                    general.takeIf { it.isNotEmpty() }?.joinToString(" ")
                        ?: l("cashups_error_adding_updating"),
                    whole,
                )
            }

        // Stopped on a failure, ask the body to show the field it names.
        focus?.let {
            focusField = it.second
            // Counting up means landing on the same field twice still reads as a new ask.
            focusAsk++
        }
    }

    /**
     * The form as typed, what a recompute runs the moves on.
     */
    fun typed(): ClosingFields =
        ClosingFields(
            counted,
            form.denominations.map { DenominationTyped(it.value, pieces[it.value].orEmpty()) },
            if (form.gcashAsked) gcash else "",
            remark,
        )

    /**
     * Remark is left out and each part is trimmed, so only count, cash and GCash changes move the
     * key. Example: 1000 with "2 " and 500 with "" plus cash "2000" and no GCash give
     * "1000=2|500=#2000#".
     */
    fun keyOf(t: ClosingFields) =
        t.denominations.joinToString("|") { "${it.value}=${it.pieces.trim()}" } +
            "#" + t.closedAmountCash.trim() + "#" + t.gcashCounted.trim()
}
