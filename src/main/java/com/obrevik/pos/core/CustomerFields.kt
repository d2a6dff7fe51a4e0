/*
 * Holds one customer form as a single record. Every text field is nullable, while consent and
 * taxable are plain Booleans and so always carry a value. Being a data class, copy and equality
 * cover all 23 fields.
 */
package com.obrevik.pos.core

/**
 * What the customer form holds, as typed; null means left empty.
 */
data class CustomerFields(
    var consent: Boolean,
    var firstName: String?,
    var lastName: String?,
    var gender: String?,
    var email: String?,
    var phoneNumber: String?,
    var address1: String?,
    var address2: String?,
    var city: String?,
    var state: String?,
    var zip: String?,
    var country: String?,
    var comments: String?,
    var discountType: String?,
    var discountCode: String?,
    var discount: String?,
    var companyName: String?,
    var accountNumber: String?,
    var taxId: String?,
    var packageId: String?,
    var salesTaxCodeId: String?,
    var salesTaxCodeName: String?,
    var taxable: Boolean,
) {
    /**
     * The empty companion gives other code a place to attach extensions called as
     * CustomerFields.something().
     */
    companion object
}
