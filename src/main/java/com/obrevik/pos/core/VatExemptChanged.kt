package com.obrevik.pos.core

/**
 * Outcome of a VAT-exempt change; toast and notice may be null.
 */
sealed class VatExemptChanged {
    /** VAT-exempt pricing is not offered. */
    data class NotOffered(val noItem: Boolean) : VatExemptChanged()
    /** The result of a change, with an optional toast and notice. */
    data class Changed(val toast: Toast?, val notice: VatExemptNotice?) : VatExemptChanged()
}
