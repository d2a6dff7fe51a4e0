/*
 * Forwards the sort key string unchanged to the model's sort.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun sortExpenses(model: ExpensesModel, value: String) {
    model.sort(value)
}
