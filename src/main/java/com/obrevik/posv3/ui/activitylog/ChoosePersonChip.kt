/*
 * Hands the chip string straight to the model's choosePerson and suspends until it completes.
 */
package com.obrevik.posv3.ui.activitylog

internal suspend fun choosePersonChip(
    model: ActivityLogModel,
    chip: String,
) {
    model.choosePerson(chip)
}
