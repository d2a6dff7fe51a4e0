/*
 * Bundles the taxes screen's tabs, table columns, page size and tax-type choices.
 */
package com.obrevik.pos.core

data class TaxesScreen(
    var tabs: List<TaxTab>,
    var columns: List<ListColumn>,
    var pageSize: Long,
    var taxTypes: List<TaxChoice>,
) {
    companion object
}
