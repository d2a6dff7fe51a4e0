package com.obrevik.pos.core

/**
 * Which range and location the timesheet shows; null dates mean the current period.
 */
data class TimesheetQuery(
    var from: String?,
    var to: String?,
    var location: Long,
) {
    companion object
}
