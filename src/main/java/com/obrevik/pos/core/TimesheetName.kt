/*
 * Pairs a person id with a name; equality compares both fields.
 */
package com.obrevik.pos.core

/**
 * Timesheet name.
 */
data class TimesheetName(
    var personId: Long,
    var name: String,
) {
    companion object
}
