package com.obrevik.pos.core

/* One page of the tax-rates table: the rows, the total count, the sort/search state,
 * the limit/offset window and the pager's page links and page sizes. */
data class TaxRatesList(
    var rows: List<TaxRateListRow>,
    var total: Long,
    var sort: String,
    var order: String,
    var sorted: Boolean,
    var search: String,
    var limit: Long,
    var offset: Long,
    var page: Long,
    var pages: Long,
    var pageLinks: List<Long>,
    var pageSizes: List<Long>,
    var narrowed: Boolean,
) {
    /**
     * Empty companion gives other files a place to hang helpers or factories, called as
     * TaxRatesList.name(...).
     */
    companion object
}
