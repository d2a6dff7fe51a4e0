/*
 * Describes one tile row: label and hint keys, alias strings and view links.
 */
package com.obrevik.pos.core

data class ReportTileRow(
    var row: String,
    var labelKey: String,
    var hintKey: String,
    var aliases: List<String>,
    var views: List<ReportViewLink>,
) {
    companion object
}
