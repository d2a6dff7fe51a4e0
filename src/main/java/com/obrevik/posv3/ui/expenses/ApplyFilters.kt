/*
 * Forwards the chosen filter set unchanged to the model's chooseFilters, suspending until it
 * returns.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun applyFilters(model: ExpensesModel, value: Set<String>) {
    model.chooseFilters(value)
}
