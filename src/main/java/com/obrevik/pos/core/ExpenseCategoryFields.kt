package com.obrevik.pos.core

/**
 * What the expense category form holds, as typed.
 */
data class ExpenseCategoryFields(
    var categoryName: String,
    var categoryDescription: String,
) {
    companion object
}
