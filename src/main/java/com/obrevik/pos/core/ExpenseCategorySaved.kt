/*
 * Result of saving an expense category, split into two cases.
 */
package com.obrevik.pos.core

sealed class ExpenseCategorySaved {
    data class Saved(val expenseCategoryId: Long, val toast: Toast) : ExpenseCategorySaved() {
        companion object
    }

    /**
     * Refused returns the whole form, and its toast may be null, unlike Saved.
     */
    data class Refused(val form: ExpenseCategoryForm, val toast: Toast?) : ExpenseCategorySaved() {
        companion object
    }

    companion object
}
