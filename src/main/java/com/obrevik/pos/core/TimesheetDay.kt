/*
 * One day's punch list, with minutes and hours text stored separately, not derived.
 */
package com.obrevik.pos.core

data class TimesheetDay(
    var day: String,
    var shown: String,
    var punches: List<TimesheetPunch>,
    var minutes: Long,
    var hours: String,
    var open: Boolean,
) {
    companion object
}
