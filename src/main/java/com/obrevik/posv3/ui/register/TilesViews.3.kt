package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.TextButton

@Composable
private fun FoundLine(words: String, onClear: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).testTag("TilesFound"),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 4.dp, bottom = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative and has no content description; the words beside it carry the
            // meaning.
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the words all width left after the icon and button, so long search
            // text wraps instead of pushing Clear off the row.
            Text(
                text = words,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            // The 48dp minimum height keeps the Clear button a full touch target even though the
            // bar's own vertical padding is only 2dp.
            TextButton(
                onClick = onClear,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("TilesClear"),
            ) { Text(rLabel("rpos_ret_search_clear", "Clear")) }
        }
    }
}

/**
 * The register tile grid: adaptive columns whose minimum width and gaps depend on
 * whether the device is a tablet.
 */
@Composable
private fun TilesGrid(
    model: RegisterModel,
    tablet: Boolean,
    grid: LazyGridState,
) {
    val tiles = model.tiles
    val page = tiles.page
    val cellMin = tileMin(tablet)
    val gap = tileGap(tablet)
    // Adaptive columns fit as many cells as the width allows, each at least cellMin wide. For
    // example, 600dp of width, a 120dp minimum and 8dp gaps give (600+8)/(120+8), so 4 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(cellMin),
        state = grid,
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalArrangement = Arrangement.spacedBy(gap),
        contentPadding = PaddingValues(top = 4.dp, bottom = 16.dp),
        reverseLayout = false,
        modifier = Modifier
            .fillMaxSize()
            .testTag("TilesGrid")
            .semantics { contentDescription = ModuleWords.l("rpos_sales_tiles_label") },
    ) {
        tilesGridContent(tiles, page, tablet, model, this@LazyVerticalGrid)
    }
}
