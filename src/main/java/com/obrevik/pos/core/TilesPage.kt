/*
 * Mutable snapshot of one tiles page, with tabs, selected tab, search text, state, tiles, unsigned
 * page and nextPage values, a total and optional messages.
 */
package com.obrevik.pos.core

data class TilesPage(
    var tabs: List<TilesTab>,
    var tab: String,
    var search: String,
    var note: PageMessage?,
    var found: PageMessage?,
    var state: TilesState,
    var canNewItem: Boolean,
    var tiles: List<Tile>,
    var page: UInt,
    var total: Long,
    var more: PageMessage?,
    var nextPage: UInt,
    var bestDays: Long,
) {
    companion object
}
