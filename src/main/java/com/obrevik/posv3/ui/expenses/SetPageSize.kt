/*
 * Forwards the requested page size unchanged to the model's pageSize.
 */
package com.obrevik.posv3.ui.expenses

internal suspend fun setPageSize(model: ExpensesModel, value: Long) {
    model.pageSize(value)
}
