package com.obrevik.pos.core

/**
 * The timesheet page: the shown range and location, the people and their days.
 */
data class TimesheetScreen(
    var from: String,
    var to: String,
    var location: Long?,
    var branches: List<TimesheetBranch>,
    var people: List<TimesheetPerson>,
    var broken: Long?,
    var refusals: List<TimesheetRefusal>,
    var serverKept: Boolean,
    var names: List<TimesheetName>,
) {
    companion object
}
