/*
 * Delegates to the given model's load and completes once that call returns.
 */
package com.obrevik.posv3.ui.timesheet

suspend fun loadTimesheet(
    model: TimesheetModel,
) {
        model.load()
}
