package com.obrevik.posv3.ui.timesheet

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.MissedPunch
import com.obrevik.pos.core.TimesheetBranch
import com.obrevik.pos.core.TimesheetName
import com.obrevik.pos.core.TimesheetPunch
import com.obrevik.posv3.ui.common.FormErrors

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
