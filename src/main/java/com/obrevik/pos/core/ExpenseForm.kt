/*
 * Bundles an expense form's entered fields, form errors, picker choice lists, two boolean flags
 * and currency and date display settings into one mutable data class.
 */
package com.obrevik.pos.core

data class ExpenseForm
    (
    var expenseId: Long?,
    var fields: ExpenseFields,
    var errors: List<FormError>,
    var paymentTypes: List<String>,
    var categories: List<Choice>,
    var canCategories: Boolean,
    var employees: List<Choice>,
    var branches: List<WordedChoice>,
    var wallets: List<WalletChoice>,
    var canSuggest: Boolean,
    var currencySymbol: String,
    var currencyAfter: Boolean,
    var dateFormat: String,
    var dateIso: String,
) {
    companion object
}
