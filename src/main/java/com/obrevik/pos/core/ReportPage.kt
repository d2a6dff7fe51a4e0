/*
 * Describes one report page: the report and view, any refusal or failure, title parts, filters,
 * columns, paging counts, summary stats and engine time.
 */
package com.obrevik.pos.core

/**
 * The generated equals and hashCode cover every constructor field, so changing any var changes
 * them.
 */
data class ReportPage(
    var report: String,
    var view: String,
    var refused: ReportRefusal?,
    var failed: ReportRefusal?,
    var title: List<WordPart>,
    var subtitle: List<WordPart>,
    var subtitlePrintOnly: Boolean,
    var views: List<ReportViewChoice>,
    var layout: List<String>,
    var segments: List<String>,
    var values: List<ReportValue>,
    var dates: ReportDates?,
    var filters: List<ReportFilter>,
    var token: Long,
    var columns: List<ReportColumn>,
    var hasLines: Boolean,
    var totalRows: Long,
    var pageSize: Long,
    var summary: List<ReportStat>,
    var noRowsKey: String,
    var engineMs: Double
) {
    companion object
}
