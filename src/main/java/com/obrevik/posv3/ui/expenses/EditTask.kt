/*
 * Suspending call that asks the model to edit with a null id.
 */
package com.obrevik.posv3.ui.expenses

internal class EditTask(
    private val model: ExpensesModel
) {
    suspend operator fun invoke() {
        model.edit(null)
    }
}
