/*
 * Forwards a retry request to the model's tryAgain, suspending until it returns.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun retryExpenses(model: ExpensesModel) {
    model.tryAgain()
}
