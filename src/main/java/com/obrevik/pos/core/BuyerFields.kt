/*
 * Every buyer field is a nullable string defaulting to null, so BuyerFields() builds an empty one.
 */
package com.obrevik.pos.core

/** The buyer fields. */
data class BuyerFields(var idNumber: String? = null, var name: String? = null,
    var tin: String? = null, var childName: String? = null,
    var childBirthDate: String? = null) {
    companion object
}
