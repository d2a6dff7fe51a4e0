/*
 * Forwards a clear request to the model's clear, suspending until it finishes.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun clearExpenses(model: ExpensesModel) {
    model.clear()
}
