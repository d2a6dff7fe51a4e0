package com.obrevik.pos.core

/* The query behind the tax-rates table: search text, sort column and order,
 * and the limit/offset window. */
data class TaxRatesQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L,
) {
    /**
     * Empty companion is a receiver for extension functions on the type.
     */
    companion object
}
