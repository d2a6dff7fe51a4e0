/*
 * Carries one page of attribute rows together with the total, sort, order and search settings,
 * limit/offset paging, page links and page-size options.
 */
package com.obrevik.pos.core

data class AttributesList(
    var rows: List<AttributeListRow>,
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
    var status: String,
    var narrowed: Boolean
) {
    companion object
}
