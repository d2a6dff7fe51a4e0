package com.obrevik.pos.core

/**
 * The reports page: the tiles this person may open.
 */
data class ReportsScreen(
    var ownOnly: Boolean,
    var tiles: List<ReportTile>,
    var employees: Boolean,
    var whoKey: String,
) {
    companion object
}
