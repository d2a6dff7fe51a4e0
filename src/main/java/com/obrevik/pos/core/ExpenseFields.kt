/*
 * Holds expense entry fields as raw strings, each defaulting to empty.
 */
package com.obrevik.pos.core

/**
 * Only locationId and walletId are nullable, defaulting to null rather than an empty string.
 */
data class ExpenseFields(
    var date: String = "", var supplierId: String = "", var supplierName: String = "",
    var supplierTaxCode: String = "", var amount: String = "", var taxAmount: String = "",
    var paymentType: String = "", var expenseCategoryId: String = "",
    var employeeId: String = "", var description: String = "",
    var locationId: String? = null,
    var walletId: String? = null
) {
    companion object
}
