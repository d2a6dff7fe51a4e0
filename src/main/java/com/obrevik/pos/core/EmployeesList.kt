package com.obrevik.pos.core

/**
 * EmployeesList — one page of the employees browse list.
 *
 * Carries the window's `rows`, the filtered `total`, the applied
 * `sort`/`order`/`search`, the `limit`/`offset` window with its `page` and
 * `pages`, the pager's `pageLinks` and `pageSizes`, and the `sorted` and
 * `narrowed` flags.
 */
data class EmployeesList(var rows: List<EmployeeListRow>, var total: Long, var sort: String, var order: String, var sorted: Boolean, var search: String, var limit: Long, var offset: Long, var page: Long, var pages: Long, var pageLinks: List<Long>, var pageSizes: List<Long>, var narrowed: Boolean) {
    /**
     * All thirteen fields are vars in equals and hashCode, so a page changed while used as a hash
     * key is no longer found.
     */
    companion object
}
