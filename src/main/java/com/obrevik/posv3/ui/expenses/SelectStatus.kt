/*
 * Forwards the chosen status string unchanged to the model's chooseStatus.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun selectStatus(model: ExpensesModel, value: String) {
    model.chooseStatus(value)
}
