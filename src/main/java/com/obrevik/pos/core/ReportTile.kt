/*
 * Groups rows, slots and BIR form links under one subject, icon and title key.
 */
package com.obrevik.pos.core

data class ReportTile(
    var subject: String,
    var icon: String,
    var titleKey: String,
    var classes: List<String>,
    var rows: List<ReportTileRow>,
    var slots: List<String>,
    var bir: List<BirFormLink>,
    var records: Boolean,
) {
    /**
     * Empty companion allows companion extension functions elsewhere.
     */
    companion object
}
