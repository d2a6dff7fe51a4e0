/*
 * Calls the model's load, the same single call that loadTimesheet makes.
 */
package com.obrevik.posv3.ui.timesheet

suspend fun loadTimesheetAgain(
    model: TimesheetModel,
) {
        model.load()
}
