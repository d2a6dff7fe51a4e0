/*
 * Adapts a key function that takes an index and a tile into one that takes only an index.
 */
package com.obrevik.posv3.ui.reports

private class TileKeyLambda(private val key: (Int, DrawnTile) -> Any, private val items: List<DrawnTile>) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}
