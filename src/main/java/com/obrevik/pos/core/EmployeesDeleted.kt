package com.obrevik.pos.core

/**
 * EmployeesDeleted — the bulk delete's result.
 *
 * `done` is the count reported for the delete, `toast` the message to show,
 * and `removed` the ids of the employees that were removed.
 */
data class EmployeesDeleted(var done: Long, var toast: Toast, var removed: List<Long>) {
    /**
     * Mutable fields feed hashCode, so don't change them while the value is hashed.
     */
    companion object
}
