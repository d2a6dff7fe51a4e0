/*
 * Mutable buyer record with a code, identification, name, tin, child details and a required flag.
 */
package com.obrevik.pos.core

data class SpecialBuyer(
    var code: String,
    var idLabel: String,
    var idNumber: String,
    var name: String,
    var tin: String,
    var childName: String,
    var childBirthDate: String,
    var required: Boolean,
)
