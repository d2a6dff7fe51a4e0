/*
 * Adapts ExpensesModel.openCategories into a no-argument function value for callers.
 */
package com.obrevik.posv3.ui.expenses

internal class OpenCategoriesAction(private val receiver: ExpensesModel) : () -> Unit {
    override fun invoke() {
        receiver.openCategories()
    }
}
