package com.obrevik.pos.core

/**
 * One clock-in or clock-out of a timesheet day.
 */
data class TimesheetPunch(
    var kind: String,
    var time: String,
    var at: String,
    var punchId: Long?,
    var fix: String?,
    var `void`: String?,
    var proof: String?,
) {
    companion object
}
