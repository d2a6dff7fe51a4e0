/*
 * Gathers report name, segments, sort and paging inputs; every field has a default, so no-argument
 * construction works.
 */
package com.obrevik.pos.core

data class ReportRowsQuery(
    var token: Long = 0L,
    var report: String = "",
    var segments: List<String> = emptyList(),
    var sort: String = "",
    var order: String = "",
    var sorts: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L
) {
    companion object
}
