/*
 * Holds one expense category's edit state, its field values and form errors together.
 */
package com.obrevik.pos.core

data class ExpenseCategoryForm(
    var expenseCategoryId: Long?,
    var fields: ExpenseCategoryFields,
    var errors: List<FormError>
) {
    companion object
}
