package com.obrevik.pos.core

/// One page of the supplier list together with its sort, search and paging state.
data class SuppliersList(
    var rows: List<SupplierListRow>,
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
    var narrowed: Boolean
) {
    /**
     * Empty, yet any extension declared on SuppliersList.Companion needs it, and removing it
     * breaks those calls.
     */
    companion object
}
