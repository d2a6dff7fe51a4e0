package com.obrevik.pos.core

/**
 * A refusal listed on the timesheet page: whose, when, and the reason key.
 */
data class TimesheetRefusal(
    var personId: Long,
    var name: String,
    var `when`: String,
    var reasonKey: String,
    var far: String,
) {
    companion object
}
