package com.obrevik.posv3.ui.reports

// Every tile shares the same (null) content type.
private class TileContentTypeLambda(private val items: List<DrawnTile>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The lookup still throws IndexOutOfBoundsException for an out-of-range index.
        items[p1]
        return null
    }
}
