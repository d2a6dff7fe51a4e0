package com.obrevik.pos.core

/** One row of the supplier list table. */
data class SupplierListRow(
    var supplierId: Long,
    var companyName: String,
    var agencyName: String,
    var categoryKey: String,  // raw category key, not resolved to a label here
    var lastName: String,
    var firstName: String,
    var email: String,
    var phoneNumber: String,
) {
    /**
     * Unlike SupplierForm, supplierId is non-null: a list row always has an id.
     */
    companion object
}
