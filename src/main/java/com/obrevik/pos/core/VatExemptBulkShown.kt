package com.obrevik.pos.core

/**
 * Whether the bulk form appears; only Shown carries a form.
 */
sealed class VatExemptBulkShown {
    /** VAT-exempt pricing is not offered. */
    object NotOffered : VatExemptBulkShown()
    /** The bulk form is shown. */
    data class Shown(val form: VatExemptBulk) : VatExemptBulkShown()
}
