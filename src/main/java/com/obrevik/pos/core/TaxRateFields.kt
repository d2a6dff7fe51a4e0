/*
 * Holds tax rate values as mutable strings, each defaulting to empty so an instance can be built
 * with no arguments.
 */
package com.obrevik.pos.core

data class TaxRateFields(
    var rateTaxCodeId: String = "",
    var rateTaxCategoryId: String = "",
    var rateJurisdictionId: String = "",
    var taxRate: String = "",
    var taxRoundingCode: String = ""
) {

    companion object
}
