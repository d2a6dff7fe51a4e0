/*
 * Binds one editor state to a suspending model save call.
 */
package com.obrevik.posv3.ui.expenses

internal class SaveExpenseTask(
    private val model: ExpensesModel,
    private val state: ExpenseEditorState
) {
    suspend operator fun invoke() {
        model.save(state)
    }
}
