/*
 * Groups a person's days with total minutes and text, set independently, not summed here.
 */
package com.obrevik.pos.core

/**
 * Timesheet person.
 */
data class TimesheetPerson(
    var personId: Long,
    var name: String,
    var days: List<TimesheetDay>,
    var minutes: Long,
    var total: String,
) {
    companion object
}
