package com.obrevik.pos.core

/**
 * One draft row of the Tax Jurisdictions section. A new row starts with id `"-1"`
 * and tax type `"1"`.
 */
data class TaxJurisdictionRow(
    var id: String = "-1",
    var jurisdictionName: String = "",
    var taxGroup: String = "",
    var taxType: String = "1",
    var reportingAuthority: String = "",
    var taxGroupSequence: String = "",
    var cascadeSequence: String = "",
) {
    /**
     * Left empty so that extensions declared on it can be called through the class name.
     */
    companion object
}
