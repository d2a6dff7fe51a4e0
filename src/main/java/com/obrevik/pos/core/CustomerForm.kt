/*
 * Gathers one customer form's state: entered fields, field errors, choice lists for discount
 * codes, packages and tax codes, and currency symbol placement. Both personId and stats may be
 * null.
 */
package com.obrevik.pos.core

/**
 * The customer form's fields, errors and choice values.
 */
data class CustomerForm(
    var personId: Long?,
    var fields: CustomerFields,
    var errors: List<FieldError>,
    var discountCodes: List<DiscountCodeChoice>,
    var rewards: Boolean,
    var packages: List<Choice>,
    var points: String,
    var destinationTax: Boolean,
    var taxCodes: List<Choice>,
    var employee: String,
    var dateText: String,
    var stats: CustomerStats?,
    var currencySymbol: String,
    var currencyAfter: Boolean,
) {
    companion object
}
