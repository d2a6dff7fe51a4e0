/*
 * Bundles one page of report output: columns, rows, total, sort and paging values, page lists and
 * summary stats.
 */
package com.obrevik.pos.core

data class ReportRows(
    var token: Long,
    var fresh: Boolean,
    var refused: ReportRefusal?,
    var columns: List<ReportColumn>,
    var rows: List<ReportRow>,
    var total: Long,
    var sort: String,
    var order: String,
    var sorted: Boolean,
    var sorts: String,
    var limit: Long,
    var offset: Long,
    var page: Long,
    var pages: List<Long>,
    var pageSizes: List<Long>,
    var summary: List<ReportStat>
) {
    companion object
}
