package com.obrevik.pos.core

/** Pure list row for the tax rate list */
data class TaxRateListRow(
    var taxRateId:      Long,
    var taxCode:        String,
    var taxCodeName:    String,
    var jurisdictionName:      String,
    var taxCategory:    String,
    var taxRate:        String,
    var roundingKey:    String
) {

    /**
     * Empty, so it serves only as a receiver for extension functions.
     */
    companion object
}
