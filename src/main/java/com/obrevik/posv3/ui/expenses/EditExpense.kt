/*
 * Passes only the row's expenseId to the model's edit, not the whole row.
 */
package com.obrevik.posv3.ui.expenses

import com.obrevik.pos.core.ExpenseListRow

internal suspend fun editExpense(model: ExpensesModel, row: ExpenseListRow) {
    model.edit(row.expenseId)
}
