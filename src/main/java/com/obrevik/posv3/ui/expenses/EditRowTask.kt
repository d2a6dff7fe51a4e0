/*
 * Binds one list row; invoking it suspends while the model edits its expenseId.
 */
package com.obrevik.posv3.ui.expenses

import com.obrevik.pos.core.ExpenseListRow

internal class EditRowTask(
    private val model: ExpensesModel,
    private val row: ExpenseListRow
) {
    suspend operator fun invoke() {
        model.edit(row.expenseId)
    }
}
