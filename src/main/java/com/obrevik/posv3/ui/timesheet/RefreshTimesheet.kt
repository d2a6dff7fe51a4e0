/*
 * Delegates to the given model's refresh and completes once that call returns.
 */
package com.obrevik.posv3.ui.timesheet

suspend fun refreshTimesheet(
    model: TimesheetModel,
) {
    model.refresh()
}
