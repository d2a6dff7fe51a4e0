/*
 * Result of saving an expense: Saved holds the expense id and a toast, while Refused returns the
 * form with an optional toast.
 */
package com.obrevik.pos.core

sealed class ExpenseSaved {
    data class Saved(
        val expenseId: Long,
        val toast: Toast
    ) : ExpenseSaved() {
        companion object
    }
    data class Refused(
        val form: ExpenseForm,
        val toast: Toast?
    ) : ExpenseSaved() {
        companion object
    }

    companion object
}
