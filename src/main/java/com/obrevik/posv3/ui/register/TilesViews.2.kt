/*
 * Renders the register's product tile area: a panel that picks one body (a loading skeleton, the
 * tile grid, or one of four empty or error messages) from the tiles state and crossfades between
 * them, and a horizontal row of tab chips. TilesPanel reads model.tiles on each recomposition,
 * derives a Body value, and hands the tile case to TilesGrid along with a grid scroll state it
 * owns. TabChips maps each TilesTab to an icon and label through tabIcon and tabLabel. It reports
 * taps by the tab's value string, which also serves as the chip's list key and test tag suffix.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TilesTab
import com.obrevik.pos.core.TilesTabKind
import com.obrevik.posv3.ui.common.ModuleWords

@Composable
private fun TilesPanel(model: RegisterModel, compact: Boolean) {
    val tiles = model.tiles
    val page = tiles.page
    // The grid state lives outside AnimatedContent, so it survives body changes and can be reset
    // by the effect below.
    val grid = rememberLazyGridState()
    val busy = model.settleInventoryBusy
    val shown = when {
        tiles.loading && page == null -> Body.SKELETON
        // When nothing is loading and the page or its tile list is null, the composable returns
        // early and draws nothing. With an empty list, an error wins over a search miss, which
        // wins over the split between the all tab and other tabs. A non-empty page shows tiles
        // even if an error is set.
        page?.tiles?.isEmpty() ?: return -> when {
            tiles.error != null -> Body.FAILED
            tiles.search.isNotBlank() -> Body.NO_MATCH
            tiles.activeTab == TilesTabKind.ALL -> Body.NO_ITEMS
            else -> Body.EMPTY_TAB
        }
        else -> Body.TILES
    }
    // Keyed on the body, so every switch, for example from NO_MATCH back to TILES after clearing
    // the search, restarts the grid at its first item.
    LaunchedEffect(shown) { grid.scrollToItem(0) }
    // The incoming body fades in over 180 ms while the outgoing one fades out over 120 ms.
    AnimatedContent(
        targetState = shown,
        modifier = Modifier
            .fillMaxSize()
            .testTag(RegisterTestTags.TILES),
        transitionSpec = { fadeIn(tween(180)) togetherWith fadeOut(tween(120)) },
        label = "TilesPanel",
    ) { body ->
        when (body) {
            Body.SKELETON -> TilesSkeleton(busy = busy, compact = compact)

            Body.TILES -> TilesGrid(model, busy, grid)

            Body.FAILED -> TilesStateView(
                vector = Icons.Outlined.ErrorOutline,
                title = ModuleWords.l("rpos_sales_tiles_error_title"),
                text = ModuleWords.l("rpos_sales_tiles_error"),
                testTag = "TilesFailed",
                action = StateButton(
                    icon = Icons.Filled.Refresh,
                    label = ModuleWords.l("rpos_sales_tiles_retry"),
                    onClick = tiles::retry,
                ),
            )

            // The add-item button and its matching text need both the page and the model to allow
            // new items; if either refuses, the text asks instead and no button is shown.
            Body.NO_ITEMS -> TilesStateView(
                vector = Icons.Outlined.Inventory2,
                title = ModuleWords.l("rpos_sales_tiles_none_title"),
                text = ModuleWords.l(
                    if (page?.canNewItem == true && model.canNewItem) "rpos_sales_tiles_none"
                    else "rpos_sales_tiles_none_ask",
                ),
                testTag = "TilesNoItems",
                action = if (page?.canNewItem == true && model.canNewItem) {
                    StateButton(
                        icon = Icons.Filled.Add,
                        label = ModuleWords.l("rpos_sales_tiles_add_item"),
                        onClick = model::addItem,
                        primary = true,
                    )
                } else {
                    null
                },
            )

            // The title quotes the search the page was built for, falling back to the typed search
            // when the page carries none.
            Body.NO_MATCH -> TilesStateView(
                vector = Icons.Filled.SearchOff,
                title = ModuleWords.l("rpos_sales_tiles_no_match_title", page?.search ?: tiles.search),
                text = ModuleWords.l("rpos_sales_tiles_no_match"),
                testTag = "TilesNoMatch",
                action = StateButton(
                    icon = Icons.Filled.Close,
                    label = ModuleWords.l("rpos_sales_tiles_clear"),
                    onClick = model::clearSearch,
                ),
            )

            Body.EMPTY_TAB -> TilesStateView(
                vector = Icons.Outlined.Sell,
                title = ModuleWords.l("rpos_sales_tiles_empty_tab_title"),
                text = ModuleWords.l("rpos_sales_tiles_empty_tab"),
                testTag = "TilesEmptyTab",
                action = StateButton(
                    icon = Icons.Filled.GridView,
                    label = ModuleWords.l("rpos_sales_tiles_all"),
                    onClick = tiles::showAll,
                ),
            )
        }
    }
}

/**
 * Maps the tab's icon name to a vector; any other name falls back to the Sell outline.
 */
private fun tabIcon(tab: TilesTab): ImageVector =
    when (tab.icon) {
        "layout-grid" -> Icons.Filled.GridView
        "star" -> Icons.Filled.Star
        "package" -> Icons.Outlined.Inventory2
        else -> Icons.Outlined.Sell
    }

/** The display label for a tab — localized for the kinds, the category name for a real category. */
private fun tabLabel(tab: TilesTab): String =
    when (tab.kind) {
        // The when has no else branch, so adding a new TilesTabKind stops compilation here until
        // it gets a label.
        TilesTabKind.BEST -> ModuleWords.l("rpos_sales_tiles_best")
        TilesTabKind.ALL -> ModuleWords.l("rpos_sales_tiles_all")
        TilesTabKind.KITS -> ModuleWords.l("rpos_sales_tiles_kits")
        TilesTabKind.CATEGORY -> tab.name
    }

/**
 * shown is the value of the active tab; a value matching no tab leaves every chip unselected and
 * skips the scroll.
 */
@Composable
private fun TabChips(tabs: List<TilesTab>, shown: String, onTab: (String) -> Unit) {
    // Scroll the active tab fully into view when it is hidden or cut off.
    val state = rememberLazyListState()
    val index = tabs.indexOfFirst { it.value == shown }
    // Reruns when the active index or the tab count changes. Example: with the viewport ending at
    // 400 px, a chip at offset 350 and width 80 ends at 430, so the row animates to bring it into
    // view. A chip missing from visibleItemsInfo also triggers the scroll, as does one with a
    // negative offset.
    LaunchedEffect(index, tabs.size) {
        if (index < 0) return@LaunchedEffect
        val layoutInfo = state.layoutInfo
        val info = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
        if (info == null || info.offset < 0 || info.offset + info.size > layoutInfo.viewportEndOffset) {
            state.animateScrollToItem(index)
        }
    }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .testTag("TilesTabs")
            .semantics {
                contentDescription = ModuleWords.l("rpos_sales_tiles_categories")
            },
        state = state,
        contentPadding = PaddingValues(end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys are the tab values, so they must be unique, because LazyRow rejects duplicate keys.
        // Both a tap and the middle-mouse handler send the same value to onTab.
        itemsIndexed(tabs, key = { _, tab -> tab.value }) { _, tab ->
            RegisterChip(
                selected = tab.value == shown,
                icon = tabIcon(tab),
                label = tabLabel(tab),
                modifier = Modifier
                    .testTag(RegisterTestTags.TILES_TAB + tab.value)
                    .onArrowNavigation()
                    .middleMouseAware(enabled = true) { onTab(tab.value) },
                onClick = { onTab(tab.value) },
            )
        }
    }
}
