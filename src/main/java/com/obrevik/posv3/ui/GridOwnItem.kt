package com.obrevik.posv3.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obrevik.pos.core.MenuModule

// One tile per office-owned page, placed after the module tiles (and the
// activity-log tile, when shown). Tapping opens it.
internal class GridOwnItem(
    private val items: List<OfficeOwnPage>,
    private val modules: List<MenuModule>,
    private val activityLog: Boolean,
    private val onOpen: (AppModule) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        val own = items[i]
        // Numbering continues after the module tiles and the activity-log tile: with 5 modules,
        // the log shown and i = 0, this gives 6.
        val tileIndex = modules.size + (if (activityLog) 1 else 0) + i
        // The opener is rebuilt only when onOpen or the page changes.
        val onTap = remember(onOpen, own) { ownPageOpener(onOpen, own) }
        scope.OwnTile(own, tileIndex, onTap)
    }
}
