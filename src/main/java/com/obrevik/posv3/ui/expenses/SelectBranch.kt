/*
 * Forwards the chosen branch string unchanged to the model's chooseBranch.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun selectBranch(model: ExpensesModel, value: String) {
    model.chooseBranch(value)
}
