package com.obrevik.pos.core

/**
 * EmployeeSaved — where the save lands.
 *
 *   - `Saved` is "we wrote the person": the saved `personId`, the success
 *     `toast`, the `offline` flag, and the stored `name` and `username`;
 *   - `Refused` is "we did not": the submitted `form` handed back together
 *     with an optional `toast`.
 */
sealed class EmployeeSaved {
    /**
     * Equality compares all five fields, including toast and offline.
     */
    data class Saved(val personId: Long, val toast: Toast, val offline: Boolean, val name: String, val username: String) : EmployeeSaved() {
        companion object
    }

    /**
     * A null toast means there is no message to show.
     */
    data class Refused(val form: EmployeeForm, val toast: Toast?) : EmployeeSaved() {
        companion object
    }

    /**
     * An empty companion lets code declare extension functions on EmployeeSaved.Companion.
     */
    companion object
}
