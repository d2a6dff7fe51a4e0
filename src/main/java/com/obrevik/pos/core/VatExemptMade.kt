package com.obrevik.pos.core

/**
 * Outcome of acting on a VAT-exempt suggestion.
 */
sealed class VatExemptMade {

    /**
     * Each empty companion here and in every subclass lets extension functions be called on the
     * type name itself; removing one breaks any extension declared on it.
     */
    companion object

    /** Carries the toast to show and the resulting item form. */
    data class Made(val toast: Toast, val form: ItemForm) : VatExemptMade() {
        companion object
    }

    /** Carries the toast to show and the notice, if any, that remains. */
    data class NotSuggestion(val toast: Toast, val notice: VatExemptNotice?) : VatExemptMade() {
        companion object
    }

    /** Carries the toast to show. */
    data class Refused(val toast: Toast) : VatExemptMade() {
        companion object
    }

    /** Carries the notice, if any, to choose from. */
    data class Choose(val notice: VatExemptNotice?) : VatExemptMade() {
        companion object
    }

    /** No suggestion was offered; [noItem] tells whether there was no item. */
    data class NotOffered(val noItem: Boolean) : VatExemptMade() {
        companion object
    }
}
