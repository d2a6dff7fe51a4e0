/*
 * Sealed result with three outcomes: Made carries a toast and item IDs, NotOffered nothing,
 * Refused the form.
 */
package com.obrevik.pos.core

sealed class VatExemptBulkMade {
    data class Made(val toast: Toast, val itemIds: List<Long>) : VatExemptBulkMade() {
        companion object
    }

    object NotOffered : VatExemptBulkMade()

    data class Refused(val form: VatExemptBulk) : VatExemptBulkMade() {
        companion object
    }

    companion object
}
