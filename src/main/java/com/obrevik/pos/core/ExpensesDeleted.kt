/*
 * Deletion result holding the done value and a toast, both reassignable.
 */
package com.obrevik.pos.core

data class ExpensesDeleted(
    var done: Long,
    var toast: Toast
) {
    companion object
}
