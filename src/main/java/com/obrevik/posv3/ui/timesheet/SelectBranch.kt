package com.obrevik.posv3.ui.timesheet

import kotlin.text.toLongOrNull

/**
 * Blank, signed-out-of-range or overflowing ids also parse to null, so they select 0 too.
 */
suspend fun selectBranch(
    model: TimesheetModel,
    id: String,
) {
    // A non-numeric id falls back to branch 0
    val branchId = id.toLongOrNull() ?: 0L
    model.branch(branchId)
}
