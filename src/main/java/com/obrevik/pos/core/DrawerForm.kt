/*
 * Mutable holder for a drawer form: entered text fields, errors, move lines, total text and
 * currency-symbol position.
 */
package com.obrevik.pos.core

data class DrawerForm(var cashupId: Long?, var shift: Long, var direction: String, var amount: String,
                      var reason: String, var note: String, var errors: List<FormError>, var moves: List<CashMoveLine>,
                      var totalText: String, var currencySymbol: String, var currencyAfter: Boolean) {
    companion object
}
