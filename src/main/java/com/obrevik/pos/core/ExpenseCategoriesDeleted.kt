package com.obrevik.pos.core

/** A finished delete: the count done and the toast to show. */
data class ExpenseCategoriesDeleted(
    var done: Long,
    var toast: Toast,
) {
    /**
     * Empty; a receiver for extension functions that build the delete result.
     */
    companion object
}
