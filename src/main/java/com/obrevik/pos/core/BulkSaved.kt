/*
 * A bulk save ends in one of two cases: Saved carries a toast and item ids, and Refused carries
 * the form back.
 */
package com.obrevik.pos.core

/** The bulk save's answer. */
sealed class BulkSaved {
    data class Saved(val toast: Toast, val itemIds: List<Long>) : BulkSaved() {
        companion object
    }

    data class Refused(val form: BulkForm) : BulkSaved() {
        companion object
    }

    companion object
}
