/*
 * Forwards the requested page number unchanged to the model's page.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun loadPage(model: ExpensesModel, value: Long) {
    model.page(value)
}
