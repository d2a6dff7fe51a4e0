package com.obrevik.posv3.ui.timesheet

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.MissedPunch
import com.obrevik.pos.core.TimesheetBranch
import com.obrevik.pos.core.TimesheetName
import com.obrevik.pos.core.TimesheetPunch
import com.obrevik.posv3.ui.common.FormErrors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.input.KeyboardType
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormDate
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton

/**
 * Form state for a timesheet fix: either a new missed punch, or voiding [punch].
 * [missed] builds the [MissedPunch] payload from the form's inputs.
 */
class TimesheetFix(
    /** POS punch when voiding an existing entry; `null` for a new missed punch. */
    val punch: TimesheetPunch?,
    /** What this fix is about. */
    val what: String,
    /** Employees the fix may target. */
    val names: List<TimesheetName>,
    /** Branches the punch may be placed at. */
    val branches: List<TimesheetBranch>,
    /** Today's date in `Y-m-d`, used as the default [day]. */
    val today: String,
    /** Branch to preselect when it is one of [branches]. */
    branch: Long?,
) {
    // Preselect the first employee.
    var person by mutableStateOf(names.firstOrNull()?.personId)

    // Keep the given branch only if it is one of [branches]; otherwise preselect
    // the first one.
    var branch by mutableStateOf(branch?.takeIf { id -> branches.any { it.locationId == id } }
        ?: branches.firstOrNull()?.locationId)
    /**
     * New fixes default to an "in" punch on [today].
     */
    var kind by mutableStateOf("in")
    var day by mutableStateOf(today)

    // Typed time, `HH:MM`; normalized by [hhmm].
    var time by mutableStateOf("")

    var reason by mutableStateOf("")

    // Per-field validation errors.
    var errors: FormErrors? by mutableStateOf(null)

    val voiding get() = punch != null

    /**
     * The [MissedPunch] payload. Null when the user/branch isn't picked, the day
     * isn't `Y-m-d`, or the time isn't parseable.
     */
    fun missed(reason: String): MissedPunch? {
        // Uses the reason argument, not the [reason] field; checks run in order and the first
        // failure yields null.
        val u = person ?: return null
        val b = branch ?: return null
        val t = hhmm(time) ?: return null
        val d = day.trim()
        // Only the digit shape is checked, so month and day ranges are not validated.
        if (!Regex("""^\d{4}-\d{2}-\d{2}$""").matches(d)) return null
        return MissedPunch(u, b, kind, d, t, reason)
    }

    companion object {
        /**
         * Typed `HH:MM` → the zero-padded 24-hour form (`"7:05"` → `"07:05"`), or
         * null if it isn't a valid time. Accepts a colon or a compact
         * `"705"`/`"1648"`.
         */
        fun hhmm(typed: String): String? {
            val s = typed.trim()
            // Hour is one or two digits, minutes exactly two; without a colon the hour shrinks to
            // fit: "123" → "01:23", "1230" → "12:30".
            val m = Regex("""^(\d{1,2}):?(\d{2})$""").matchEntire(s) ?: return null
            val h = m.groupValues[1].toInt()
            val min = m.groupValues[2].toInt()
            // Formatted first, then dropped if out of range: "24:00" and "7:60" give null.
            return "%02d:%02d".format(h, min).takeIf { h <= 23 && min <= 59 }
        }
    }
}

// The timesheet correction form: either adds a missed punch, or voids an existing one
// with a reason. The host is open while a form is given.
@Composable
fun TimesheetFixForm(fix: TimesheetFix?, onClose: () -> Unit, onSave: () -> Unit) {
    // Holds the last non-null form so the host can still draw it while closing.
    var held by remember { mutableStateOf(fix) }
    // While a form is given it replaces the held one. Once the caller passes null, the last form
    // stays held so the host can still draw its fields while it closes.
    if (fix != null) held = fix
    // Nothing is drawn until the first non-null form arrives.
    val form = held ?: return
    val voiding = form.voiding
    FormHost(
        open = fix != null,
        title = if (voiding) Words.t("timesheet_void_title")
            else ModuleWords.l("rpos_timesheet_add"),
        onClose = onClose,
        errors = form.errors,
        save = FormButton(
            label = if (voiding) ModuleWords.l("rpos_timesheet_void")
                else ModuleWords.l("rpos_timesheet_add_save"),
            icon = if (voiding) Icons.Filled.Block else Icons.Filled.MoreTime,
            onClick = onSave,
            testTag = "TimesheetFixSave",
        ),
        formLabel = "TimesheetFix",
    ) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            if (voiding) {
                // A void first shows the punch it hides.
                Surface(
                    modifier = Modifier.fillMaxWidth().testTag("TimesheetFixWhat"),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                ) {
                    // The void form has no editable punch fields, so this text is the only view of
                    // the punch being voided.
                    Text(
                        form.what,
                        Modifier.padding(16.dp),
                        color = LocalBrand.current.ink,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                // The add branch uses the same reason field and test tag. Only one branch is drawn
                // at a time, so the tag stays unique on screen.
                FormText(
                    ModuleWords.required(ModuleWords.l("rpos_timesheet_why_void")),
                    form.reason, { form.reason = it },
                    lines = 3,
                    maxLength = 255,
                    testTag = "TimesheetFixReason",
                    helper = Words.t("timesheet_reason_needed"),
                )
            } else {
                // The choice stores the personId, not the display name.
                FormChoice(
                    ModuleWords.required(ModuleWords.l("rpos_timesheet_person")),
                    form.names.map { Option(it.personId, it.name) },
                    form.person, { form.person = it },
                    testTag = "TimesheetFixPerson",
                )
                // The choice stores the locationId, not the display name.
                FormChoice(
                    ModuleWords.required(ModuleWords.l("rpos_clock_branch")),
                    form.branches.map { Option(it.locationId, it.name) },
                    form.branch, { form.branch = it },
                    testTag = "TimesheetFixBranch",
                )
                // Punch kind: in or out, as a segmented choice.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        ModuleWords.l("rpos_timesheet_kind"),
                        color = LocalBrand.current.soft,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // These kind strings are stored in form.kind and also build the label key and
                    // the test tag, such as "rpos_timesheet_in" and "TimesheetFixKind_in".
                    val kinds = listOf("in" to Icons.AutoMirrored.Filled.Login, "out" to Icons.AutoMirrored.Filled.Logout)
                    SingleChoiceSegmentedButtonRow(
                        Modifier.fillMaxWidth().testTag("TimesheetFixKind"),
                    ) {
                        // itemShape uses the index and the count to round only the outer ends of
                        // the row, so the list order sets which end each kind takes.
                        kinds.forEachIndexed { i, (kind, icon) ->
                            SegmentedButton(
                                selected = form.kind == kind,
                                onClick = { form.kind = kind },
                                shape = SegmentedButtonDefaults.itemShape(i, kinds.size),
                                modifier = Modifier.testTag("TimesheetFixKind_$kind"),
                                icon = { SegmentedButtonDefaults.Icon(active = form.kind == kind) { Icon(icon, null, Modifier.padding(0.dp)) } },
                                label = { Text(ModuleWords.l("rpos_timesheet_$kind")) },
                            )
                        }
                    }
                }
                FormPair(
                    { m ->
                        FormDate(
                            ModuleWords.required(ModuleWords.l("rpos_timesheet_day")),
                            form.day, { form.day = it },
                            testTag = "TimesheetFixDay",
                            modifier = m,
                        )
                    },
                    { m ->
                        TimeField(
                            ModuleWords.required(ModuleWords.l("rpos_timesheet_time")),
                            form.time, { form.time = it },
                            modifier = m,
                        )
                    },
                )
                FormText(
                    ModuleWords.required(ModuleWords.l("rpos_timesheet_why_add")),
                    form.reason, { form.reason = it },
                    lines = 3,
                    maxLength = 255,
                    testTag = "TimesheetFixReason",
                    helper = Words.t("timesheet_reason_needed"),
                )
            }
        }
    }
}

// The correction's time: typed as HH:MM, with a clock picker in a dialog.
@Composable
private fun TimeField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier) {
    var open by remember { mutableStateOf(false) }
    // maxLength 5 is exactly the length of "HH:MM". The clock dialog writes its pick back through
    // the same onChange.
    FormText(
        label, value, onChange,
        maxLength = 5,
        keyboardType = KeyboardType.Number, modifier = modifier,
        testTag = "TimesheetFixTime", helper = "HH:MM",
        trailing = {
            IconButton(
                onClick = { open = true }, Modifier.testTag("TimesheetFixClock"),
                content = { Icon(Icons.Filled.AccessTime, null) },
            )
        },
    )
    if (open) {
        // A null result starts the picker at 08:00. Otherwise the first two characters give the
        // hour and the last two give the minute.
        val c = TimesheetFix.hhmm(value)
        // This state exists only while the dialog is open, so each opening reads the field's
        // current text again.
        val state = rememberTimePickerState(
            initialHour = c?.take(2)?.toInt() ?: 8,
            initialMinute = c?.takeLast(2)?.toInt() ?: 0,
            is24Hour = false,
        )
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton({
                    // The picker's hour is 0–23 even on a 12-hour dial, and both parts are
                    // zero-padded. For example, 9:05 PM is written as "21:05", which always fits
                    // the field's five characters.
                    onChange("%02d:%02d".format(state.hour, state.minute))
                    open = false
                }, Modifier.testTag("TimesheetFixClockPick")) { Text(Words.t("common_done")) }
            },
            dismissButton = { TextButton({ open = false }) { Text(Words.t("common_cancel")) } },
            text = { TimePicker(state = state) },
        )
    }
}
