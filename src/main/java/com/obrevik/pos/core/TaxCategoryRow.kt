/*
 * Tax category row of strings; a no-argument instance gets id "-1" and empty fields.
 */
package com.obrevik.pos.core

data class TaxCategoryRow(
    var id: String = "-1",
    var taxCategory: String = "",
    var taxGroupSequence: String = ""
) {
    companion object
}
