/*
 * Computes a tile's grid span from its index alone by first fetching the tile at that index and
 * then passing both to the span function.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

private class TileSpanLambda(
    private val span: (Int, DrawnTile) -> StaggeredGridItemSpan,
    private val items: List<DrawnTile>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(p1: Int): StaggeredGridItemSpan {
        return span.invoke(p1, items[p1])
    }
}
