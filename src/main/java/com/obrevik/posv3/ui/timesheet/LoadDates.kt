/*
 * Passes the from and to strings unchanged to the model's dates call.
 */
package com.obrevik.posv3.ui.timesheet

suspend fun loadDates(
    model: TimesheetModel,
    from: String,
    to: String,
) {
        model.dates(from, to)
}
