package com.obrevik.posv3.ui.register

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/**
 * Before the list scrolls, spends upward scrolling on [scroll] (collapsing the header)
 * and reports the part it used; other scrolling passes through to the list.
 */
internal class CollapseScrollConnection(
    private val scroll: ScrollState
) : NestedScrollConnection {

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        val dy = available.y
        // Downward or zero scrolling goes to the list first.
        if (dy >= 0f) return Offset.Zero
        val down = -dy
        // E.g. available -30 with 10 px left to collapse: dispatchRawDelta(30) uses 10, -10 is
        // reported and the list gets -20.
        val taken = -scroll.dispatchRawDelta(down)
        return Offset(0f, taken)
    }
}
