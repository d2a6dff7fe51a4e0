/*
 * Holds every supplier form field as a nullable string, null meaning the field was left empty. The
 * bir-prefixed fields sit beside the contact, address, account and tax fields.
 */
package com.obrevik.pos.core

/**
 * What the supplier form holds, as typed; null means left empty.
 */
data class SupplierFields(
    var companyName: String?,
    var category: String?,
    var agencyName: String?,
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
    var accountNumber: String?,
    var taxId: String?,
    var birPayeeType: String?,
    var birVatStatus: String?,
    var birAtc: String?,
    var birRegisteredName: String?,
    var birRegisteredAddress: String?,
    var birZip: String?,
) {
    /**
     * Empty, but it lets functions be declared as extensions on SupplierFields.Companion.
     */
    companion object
}
