/*
 * Passes the chip string unchanged to the model's chooseGroup, suspending until that call returns.
 */
package com.obrevik.posv3.ui.activitylog

internal suspend fun chooseGroupChip(
    model: ActivityLogModel,
    chip: String,
) {
    model.chooseGroup(chip)
}
