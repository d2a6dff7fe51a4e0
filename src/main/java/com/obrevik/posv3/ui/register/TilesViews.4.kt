package com.obrevik.posv3.ui.register

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TilesPage
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * Adds one cell per tile, then an optional full-width footer to page in more tiles or retry.
 */
private fun LazyGridScope.tilesGrid(tiles: RegisterTiles, page: TilesPage?,
    selected: Boolean, model: RegisterModel) {
    // Keys are the tile values, so two tiles sharing a value would make the lazy grid throw on the
    // duplicate key.
    items(count = tiles.tiles.size,
        key = { i -> tiles.tiles[i].value },
        itemContent = tilesItemContent(tiles.tiles, tiles, selected, model))
    val more = page?.more
    // Full-width footer that loads the next page, or retries after a failed load.
    if (more != null || tiles.moreFailed) item(key = "more", span = { GridItemSpan(maxLineSpan) }) {
        Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            if (tiles.moreFailed) Text(ModuleWords.l("rpos_sales_tiles_error_title"),
                modifier = Modifier.padding(bottom = 8.dp).testTag("TilesMoreFailed"),
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            // Remembered per tiles object so the button keeps the same onClick reference across
            // recompositions instead of a new bound reference each time.
            val retry = remember(tiles) { tiles::loadMore }
            // Disabled while loadingMore, so taps cannot start a second load until the first
            // finishes.
            FilledTonalButton(
                onClick = retry,
                modifier = Modifier.heightIn(min = 48.dp).testTag("TilesMore"),
                enabled = !tiles.loadingMore,
                contentPadding = PaddingValues(start = 20.dp, end = 24.dp)) {
                // Spinner and icon are both 18dp, so swapping them leaves the button width
                // unchanged.
                Crossfade(targetState = tiles.loadingMore, label = "more") { loading ->
                    if (loading) CircularProgressIndicator(modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp)
                    else Icon(imageVector = if (tiles.moreFailed) Icons.Filled.Refresh else Icons.Filled.ExpandMore,
                        contentDescription = null, modifier = Modifier.size(18.dp))
                }
                Spacer(Modifier.width(8.dp))
                // With no next page (only a failed load), the label falls back to the retry text.
                Text(more?.let { said(it) } ?: ModuleWords.l("rpos_sales_tiles_retry"),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
