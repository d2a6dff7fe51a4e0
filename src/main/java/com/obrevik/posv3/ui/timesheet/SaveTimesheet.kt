/*
 * Delegates to the given model's save and completes once that call returns.
 */
package com.obrevik.posv3.ui.timesheet

suspend fun saveTimesheet(
    model: TimesheetModel,
) {
        model.save()
}
