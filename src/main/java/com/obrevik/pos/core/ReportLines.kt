/*
 * Holds tabular report output: column definitions, rows of string cells, sort rows and rewards,
 * which may be null.
 */
package com.obrevik.pos.core

data class ReportLines(
    var columns: List<ReportColumn>,
    var rows: List<List<String>>,
    var sorts: List<List<String>>,
    var rewards: List<List<String>>?
) {
    companion object
}
