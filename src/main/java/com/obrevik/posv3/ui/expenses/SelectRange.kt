/*
 * Forwards the chosen range string unchanged to the model's chooseRange.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun selectRange(model: ExpensesModel, value: String) {
    model.chooseRange(value)
}
