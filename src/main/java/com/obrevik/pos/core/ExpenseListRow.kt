/*
 * Describes one expense list row, mostly as strings such as dateText and amountText, plus a
 * non-null Long id and a WordPart branch.
 */
package com.obrevik.pos.core

data class ExpenseListRow
    (
    var expenseId: Long,
    var dateText: String,
    var supplierName: String,
    var supplierTaxCode: String,
    var amountText: String,
    var taxText: String,
    var paymentType: String,
    var categoryName: String,
    var branch: WordPart,
    var description: String,
    var employeeName: String,
) {
    companion object
}
