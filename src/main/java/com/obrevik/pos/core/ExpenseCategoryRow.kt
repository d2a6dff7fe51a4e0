/*
 * Flat record of one stored expense category: id, name, description.
 */
package com.obrevik.pos.core

data class ExpenseCategoryRow(
    var expenseCategoryId: Long,
    var categoryName: String,
    var categoryDescription: String
) {
    companion object
}
