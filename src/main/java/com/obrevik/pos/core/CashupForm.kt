/*
 * Holds the cashup form's display state as one mutable data class: field values, total text,
 * errors, employee choices for opening and closing, currency and date formatting, and an optional
 * reconcile panel.
 */
package com.obrevik.pos.core

/** The open / edit / close Cashup form's display. */
data class CashupForm(
    var cashupId: Long?, var fields: CashupFields, var totalText: String,
    var errors: List<FormError>,
    var openEmployees: List<Choice>, var closeEmployees: List<Choice>,
    var currencySymbol: String, var currencyAfter: Boolean, var dateFormat: String,
    var openDateIso: String, var closeDateIso: String,
    var reconcile: ReconcilePanel?,
    var countedLocked: Boolean,
    var closing: Boolean,
) {
    /**
     * The companion is empty, so it serves only as a receiver for companion extension functions.
     */
    companion object
}
