/*
 * Draws the register's item-tile panel and its ticket of cart lines, and offers two ways to switch
 * between the tiles and list layouts. TilesPanel reads model.tiles and its current page, turns
 * them into one Body kind, and animates into TilesBody. TilesBody shows one of three things: a
 * breathing skeleton, the tile grid, or a state view with one action. The grid emits a TileCard
 * for each tile and a footer that loads the next page, and every card reads its held quantity from
 * tiles.held. On the ticket side, TicketLines and PhoneTicket reverse model.view's lines and pair
 * each one with its inputs from model.rows before drawing TicketCard or LineCard. SaleColumn is a
 * separate three-slot layout that shares a fixed height between its slots.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.PageMessage
import com.obrevik.pos.core.TilesState
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.rememberReduceMotion
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.obrevik.pos.core.TilesTab
import com.obrevik.pos.core.TilesTabKind
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Surface
import com.obrevik.posv3.ui.common.TextButton
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.pos.core.TilesPage
import com.obrevik.posv3.ui.common.FilledTonalButton
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.semantics.stateDescription
import com.obrevik.pos.core.Tile
import com.obrevik.pos.core.TileKind
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pressScale
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.height
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.obrevik.posv3.ui.Brand
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.graphicsLayer
import com.obrevik.posv3.ui.pulse
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.material.icons.filled.ExpandLess
import com.obrevik.pos.core.CartLine
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import com.obrevik.pos.core.RegisterLayout
import androidx.compose.material.icons.automirrored.filled.ViewList

private const val TILES_A_PAGE = 24

/** Resolves a page message to its localized text. */
private fun said(m: PageMessage): String = ModuleWords.l(m.key, m.args)

/** Builds a test tag from a prefix and a value, with spaces replaced by underscores. */
fun tagOf(prefix: String, value: String): String = prefix + value.replace(' ', '_')

/**
 * The header shows either the search-result line or the tab chips, never both. The note appears
 * only under tabs when no search result is shown. The grid state is remembered here, outside
 * AnimatedContent, so the drawnTick effect can reset it and the grid keeps its scroll position
 * across body switches.
 */
@Composable
fun TilesPanel(model: RegisterModel,
               tablet: Boolean,
               modifier: Modifier = Modifier) {
    val tiles = model.tiles
    val page = tiles.page
    // Read once and passed down, so the body transition and the skeleton breathing follow the same
    // setting.
    val reduceMotion = rememberReduceMotion()
    val grid = rememberLazyGridState()
    // Scroll back to the top whenever the tiles are redrawn.
    LaunchedEffect(tiles.drawnTick) {
        // The effect also runs on first composition, so a tick of 0 is skipped and the initial
        // draw does not force a scroll.
        if (tiles.drawnTick > 0) {
            grid.scrollToItem(0)
        }
    }
    Column(modifier.testTag("RegisterTiles")) {
        val found = page?.found
        val tabs = page?.tabs ?: emptyList()
        // While the skeleton shows, the search line is hidden even when the page has a found
        // message, and the tabs show in its place if there are any.
        if (found != null && !tiles.skeleton) {
            FoundLine(said(found), model::clearTilesSearch)
        } else if (tabs.isNotEmpty()) {
            TabChips(tabs, tiles.tab) { tiles.openTab(it) }
        }
        val note = page?.note
        // Needs all four conditions: a note exists, there is no search result, tabs are being
        // shown, and the data is not loading.
        if (note != null && found == null && tabs.isNotEmpty() && !tiles.skeleton) {
            Row(Modifier.padding(start = 4.dp, top = 2.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(6.dp))
                Text(said(note),
                    modifier = Modifier.testTag("TilesNote"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        // Branch order decides ties. For example, skeleton=true with failed=true gives SKELETON,
        // and failed=true with a null page gives FAILED. A null page that is neither loading nor
        // failed still shows the skeleton, and past that branch page is known to be non-null.
        val body = when {
            tiles.skeleton -> Body.SKELETON
            tiles.failed -> Body.FAILED
            page == null -> Body.SKELETON
            page.state == TilesState.NO_ITEMS -> Body.NO_ITEMS
            page.state == TilesState.NO_MATCH -> Body.NO_MATCH
            page.state == TilesState.EMPTY_TAB -> Body.EMPTY_TAB
            else -> Body.TILES
        }
        // The content is keyed on the Body kind, so it animates only when the kind changes, not
        // when tiles within TILES change. During a switch the old and new bodies are both
        // composed, each with its own shown value. With reduce motion the switch is a short fade
        // only; otherwise the new body fades in while scaling up from 0.97.
        AnimatedContent(body,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = {
                if (reduceMotion) {
                    fadeIn(Motion.enter(120)).togetherWith(fadeOut(Motion.exit(100)))
                } else {
                    (fadeIn(Motion.enter(220)) + scaleIn(Motion.enter(220), 0.97f))
                        .togetherWith(fadeOut(Motion.exit(180)))
                }
            },
            label = "tiles") { shown ->
            TilesBody(shown, tablet, reduceMotion, model, grid, tiles, page)
        }
    }
}


/** The body of the tiles panel for one [Body] kind. */
@Composable
private fun TilesBody(
    shown: Body,
    tablet: Boolean,
    reduce: Boolean,
    model: RegisterModel,
    grid: LazyGridState,
    tiles: RegisterTiles,
    page: TilesPage?,
) {
    // The when covers every Body kind. The skeleton and grid kinds draw directly. Every other kind
    // becomes a TilesStateView with an icon, a title, a body text, a test tag and an optional
    // StateButton.
    when (shown) {
        Body.SKELETON -> TilesSkeleton(tablet, reduce)
        // The grid gets the state hoisted in TilesPanel, so leaving TILES and coming back keeps
        // the same LazyGridState.
        Body.TILES -> TilesGrid(model, tablet, grid)
        Body.FAILED -> TilesStateView(
            Icons.Outlined.ErrorOutline,
            ModuleWords.l("rpos_sales_tiles_error_title"),
            ModuleWords.l("rpos_sales_tiles_error"),
            "TilesFailed",
            StateButton(Icons.Filled.Refresh, ModuleWords.l("rpos_sales_tiles_retry"), TilesPanelTryAgainRef(tiles)),
        )
        // Offering a new item needs both page.canNewItem and model.canNewItem to be true. A null
        // page counts as false. Without both, the body text switches to the other key and no
        // button is passed.
        Body.NO_ITEMS -> TilesStateView(
            Icons.Outlined.Inventory2,
            ModuleWords.l("rpos_sales_tiles_none_title"),
            ModuleWords.l(if (page?.canNewItem == true && model.canNewItem) "rpos_sales_tiles_none" else "rpos_sales_tiles_none_ask"),
            "TilesNoItems",
            // Only offered where a new item may be made here.
            if (page?.canNewItem == true && model.canNewItem) {
                StateButton(Icons.Filled.Add, ModuleWords.l("rpos_sales_tiles_add_item"), TilesPanelNewItemRef(model), main = true)
            } else null,
        )
        // The title is formatted with the page's search text, falling back to tiles.search when
        // the page is null or has no search.
        Body.NO_MATCH -> TilesStateView(
            Icons.Filled.SearchOff,
            ModuleWords.l("rpos_sales_tiles_no_match_title", page?.search ?: tiles.search),
            ModuleWords.l("rpos_sales_tiles_no_match"),
            "TilesNoMatch",
            StateButton(Icons.Filled.Close, ModuleWords.l("rpos_sales_tiles_clear"), TilesPanelClearSearchRef(model)),
        )
        // The empty-tab view's action leads to the all-items tab.
        Body.EMPTY_TAB -> TilesStateView(
            Icons.Outlined.Sell,
            ModuleWords.l("rpos_sales_tiles_empty_tab_title"),
            ModuleWords.l("rpos_sales_tiles_empty_tab"),
            "TilesEmptyTab",
            StateButton(Icons.Filled.GridView, ModuleWords.l("rpos_sales_tiles_all"), TilesPanelAllItemsRef(tiles)),
        )
    }
}

/**
 * Maps the tab's icon string to a vector. Any value not listed, including a missing one, falls
 * back to the Sell icon.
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
        // The when has no else branch, so adding a new tab kind requires a branch here before this
        // compiles. CATEGORY shows tab.name as given, with no localization.
        TilesTabKind.BEST -> ModuleWords.l("rpos_sales_tiles_best")
        TilesTabKind.ALL -> ModuleWords.l("rpos_sales_tiles_all")
        TilesTabKind.KITS -> ModuleWords.l("rpos_sales_tiles_kits")
        TilesTabKind.CATEGORY -> tab.name
    }

/**
 * shown holds the active tab's value, and onTab receives the value of the tapped chip.
 */
@Composable
private fun TabChips(tabs: List<TilesTab>, shown: String, onTab: (String) -> Unit) {
    // Scroll the active tab fully into view when it is hidden or cut off.
    val state = rememberLazyListState()
    // This is -1 when no tab has the active value, and the effect below then does nothing.
    val index = tabs.indexOfFirst { it.value == shown }
    // Reruns when the selection moves or the tab count changes. A chip counts as hidden when it is
    // not in the visible items or is cut at either end. For example, a chip at offset 300 with
    // size 120 in a viewport ending at 400 ends at 420 > 400, so the row scrolls until that chip
    // is at its start.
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
        // Chips are keyed by tab.value so they keep their identity when tabs reorder. Lazy rows
        // require unique keys, so two tabs with the same value cannot be shown.
        itemsIndexed(tabs, key = { _, tab -> tab.value }) { _, tab ->
            FilterChip(
                selected = tab.value == shown,
                leadingIcon = { Icon(tabIcon(tab), null, Modifier.size(FilterChipDefaults.IconSize)) },
                label = { Text(tabLabel(tab)) },
                modifier = Modifier
                    .testTag(tagOf("TilesTab_", tab.value)),
                onClick = { onTab(tab.value) },
            )
        }
    }
}

/**
 * words is the already-localized search message. The clear button keeps a 48dp minimum height as a
 * touch target.
 */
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
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = words,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            TextButton(
                onClick = onClear,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("TilesClear"),
            ) { Text(ModuleWords.l("rpos_sales_tiles_clear")) }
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
    // Adaptive columns fit as many cells of at least cellMin as the width allows, counting the
    // gaps. For example, a 600dp phone width gives (600+8)/(104+8) = 5 columns. A 1000dp tablet
    // width gives (1000+12)/(140+12) = 6 columns.
    val tiles = model.tiles
    val page = tiles.page
    val cellMin = tileMin(tablet)
    val gap = tileGap(tablet)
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
        // All grid items, including the footer, come from tilesGrid.
        tilesGrid(tiles, page, tablet, model)
    }
}

/**
 * Each tile is keyed by tile.value, so keys must be unique within tiles.tiles. The held map is
 * looked up by itemId, giving the badge text or null. The Boolean passed in is forwarded unchanged
 * as TileCard's tablet flag.
 */
private fun LazyGridScope.tilesGrid(tiles: RegisterTiles, page: TilesPage?,
    selected: Boolean, model: RegisterModel) {
    items(count = tiles.tiles.size,
        key = { i -> tiles.tiles[i].value },
        itemContent = { i -> tiles.tiles[i].let { tile -> TileCard(tile, tiles.held[tile.itemId], selected, { model.addTile(tile) }) } })
    // The footer shows when the page offers more or when the last load of more failed. It spans
    // every column of its row.
    val more = page?.more
    // Full-width footer that loads the next page, or retries after a failed load.
    if (more != null || tiles.moreFailed) item(key = "more", span = { GridItemSpan(maxLineSpan) }) {
        Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The error line appears above the button only after a failed load of more.
            if (tiles.moreFailed) Text(ModuleWords.l("rpos_sales_tiles_error_title"),
                modifier = Modifier.padding(bottom = 8.dp).testTag("TilesMoreFailed"),
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            // Keyed on the tiles object, so the button keeps the same click function across
            // recompositions until model.tiles is a different object.
            val retry = remember(tiles) { tiles::more }
            // The button is disabled while more is loading, which blocks a second tap from
            // starting another load. The crossfade swaps the spinner for a Refresh icon after a
            // failure, or an ExpandMore icon otherwise.
            FilledTonalButton(
                onClick = retry,
                modifier = Modifier.heightIn(min = 48.dp).testTag("TilesMore"),
                enabled = !tiles.loadingMore,
                contentPadding = PaddingValues(start = 20.dp, end = 24.dp)) {
                Crossfade(targetState = tiles.loadingMore, label = "more") { loading ->
                    if (loading) CircularProgressIndicator(modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp)
                    else Icon(imageVector = if (tiles.moreFailed) Icons.Filled.Refresh else Icons.Filled.ExpandMore,
                        contentDescription = null, modifier = Modifier.size(18.dp))
                }
                Spacer(Modifier.width(8.dp))
                // Uses the page's own more message. When the page has none, the footer is there
                // only because of a failure, so the retry label is shown.
                Text(more?.let { said(it) } ?: ModuleWords.l("rpos_sales_tiles_retry"),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * held is the quantity text to badge, or null when the item is not on the ticket. The Card paints
 * surfaceContainerLow, but the inner Surface covers it with the colors from TileColors.of, which
 * takes the tile's hue, the brand's dark flag and that container color.
 */
@Composable
fun TileCard(tile: Tile, held: String?, tablet: Boolean, onTap: () -> Unit, modifier: Modifier = Modifier) {
    val b = LocalBrand.current
    val cs = MaterialTheme.colorScheme
    val isKit = tile.kind == TileKind.KIT
    val stocktxt = tile.stock?.let(::said).orEmpty()
    val partstxt = tile.parts?.let(::said).orEmpty()
    // Kits show their parts text and other tiles show stock text. Either becomes empty when the
    // tile lacks it, and an empty meta hides the bottom line.
    val meta = if (isKit) partstxt else stocktxt
    // TalkBack: name with kit parts, or with price and stock; the held quantity
    // is announced as the state description.
    val add = ModuleWords.l("rpos_sales_tiles_add", tile.name)
    // For a non-kit tile with price "3.00" and stock text "5 left", the spoken label is "<add
    // text>, 3.00, 5 left". Without stock text it ends after the price.
    val a11y = if (isKit) "$add, $partstxt"
               else "$add, ${tile.priceText}" + if (stocktxt.isNotEmpty()) ", $stocktxt" else ""
    // An empty state description is used when the item is not held.
    val state = held?.let { Words.t("tiles_held", it) }.orEmpty()
    val (surface, primary) = TileColors.of(tile.hue.toInt(), b.dark, cs.surfaceContainerLow)
    // The Card and pressScale share one source, so the press effect follows the card's own press
    // state.
    val source = remember { MutableInteractionSource() }
    Card(
        onClick = onTap,
        modifier = modifier
            .fillMaxWidth()
            .pressScale(source)
            .testTag(tagOf("Tile_", tile.value))
            .semantics { contentDescription = a11y; stateDescription = state },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow, contentColor = cs.onSurface),
        interactionSource = source,
    ) {
        Surface(color = surface, contentColor = primary, shape = MaterialTheme.shapes.medium) {
            Column(
                Modifier
                    .defaultMinSize(minHeight = if (tablet) 160.dp else 126.dp)
                    .padding(13.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // The negative offset pulls the icon chip 10dp up and left, into the column's 13dp
                // padding, toward the card corner.
                Box(Modifier.fillMaxWidth().wrapContentHeight().offset(x = (-10).dp, y = (-10).dp)) {
                    Surface(
                        color = primary,
                        contentColor = surface,
                        shape = MaterialTheme.shapes.small,
                        modifier = Modifier.size(if (tablet) 30.dp else 26.dp),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = if (isKit) Icons.Filled.Widgets else Icons.Filled.Inventory2,
                                contentDescription = null,
                                modifier = Modifier.size(if (tablet) 17.dp else 15.dp),
                            )
                        }
                    }
                }
                // Name over the price, with the held badge beside it, and the stock or parts line.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(tile.name, style = if (tablet) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tile.priceText, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Bold, maxLines = 1)
                        // The badge takes no room in the row while held is null, so the price
                        // fills the width.
                        HeldBadge(held, Modifier.testTag(tagOf("TileHeld_", tile.value)))
                    }
                    // Stock text turns the error color when the tile is out of stock. Otherwise it
                    // uses the tile's accent color.
                    if (meta.isNotEmpty()) Text(meta, style = MaterialTheme.typography.bodySmall, maxLines = 1,
                        color = if (tile.outOfStock) cs.error else primary, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}


/**
 * Keeps two remembered copies of held. last holds the latest non-null text, and before holds the
 * value seen on the previous run. The effect runs once on first show, when before equals held, so
 * nothing pulses. Going from null to "1" shows the badge through its enter animation without a
 * pulse. Going from "1" to "2" calls scale.pulse() unless reduce motion is on. Going from "2" to
 * null leaves last at "2" for the exit animation.
 */
@Composable
private fun HeldBadge(held: String?, modifier: Modifier) {
    val reduceMotion = rememberReduceMotion()
    var last by remember { mutableStateOf(held) }
    // The pulse fires only when the active hold changes, not on first show.
    val scale = remember { Animatable(1f) }
    var before by remember { mutableStateOf(held) }
    LaunchedEffect(held) {
        if (held != null) last = held
        if (held != null && before != null && held != before && !reduceMotion) {
            scale.pulse()
        }
        before = held
    }
    AnimatedVisibility(
        visible = held != null,
        modifier = modifier,
        enter = fadeIn(Motion.enter(150)) +
            scaleIn(Motion.enter(200), initialScale = 0.6f),
        exit = fadeOut(Motion.exit(150)) + scaleOut(Motion.exit(150), targetScale = 0.6f),
    ) {
        Surface(
            modifier = Modifier
                .heightIn(min = 26.dp)
                .widthIn(min = 26.dp)
                .graphicsLayer {
                    // Reading the animated value inside graphicsLayer applies each pulse frame in
                    // the layer, without recomposing the badge.
                    scaleX = scale.value
                    scaleY = scale.value
                },
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            shadowElevation = 2.dp,
        ) {
            Box(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                contentAlignment = Alignment.Center,
            ) {
                // During the exit fade, hold the last non-null string for stable content.
                Text(held ?: last ?: "", fontWeight = FontWeight.Bold, maxLines = 1,
                    style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * The breathing alpha runs between 1 and 0.6 over 900ms, linear, reversing forever. With reduce
 * motion both ends are 1, so the cells stay fully opaque. The columns use tileMin and tileGap just
 * like TilesGrid, so the column count does not change when real tiles replace the skeleton.
 */
@Composable
private fun TilesSkeleton(tablet: Boolean, reduce: Boolean) {
    val scheme = MaterialTheme.colorScheme
    val transition = rememberInfiniteTransition(label = "skeleton")
    val pulse by transition.animateFloat(
        initialValue = 1f,
        targetValue = if (reduce) 1f else 0.6f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
        label = "breath",
    )
    val gap = tileGap(tablet)
    // One neutral label stands in for all skeleton cells.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(tileMin(tablet)),
        modifier = Modifier
            .fillMaxSize()
            .testTag("TilesSkeleton")
            .semantics { contentDescription = Words.t("tiles_loading") },
        contentPadding = PaddingValues(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // Twelve placeholder cells with no keys, since they never change or reorder.
        items(12) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = pulse },
                shape = MaterialTheme.shapes.medium,
                color = scheme.surfaceContainerLow,
            ) {
                Column(Modifier.padding(8.dp)) {
                    // Image block
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(if (tablet) 64.dp else 52.dp)
                            .clip(MaterialTheme.shapes.small)
                            .background(scheme.surfaceContainerHighest),
                    )
                    Spacer(Modifier.height(10.dp))
                    // Title lines
                    Box(
                        Modifier
                            .fillMaxWidth(0.85f)
                            .height(12.dp)
                            .clip(CircleShape)
                            .background(scheme.surfaceContainerHighest),
                    )
                    Spacer(Modifier.height(8.dp))
                    Box(
                        Modifier
                            .fillMaxWidth(0.55f)
                            .height(12.dp)
                            .clip(CircleShape)
                            .background(scheme.surfaceContainerHighest),
                    )
                    Spacer(Modifier.height(10.dp))
                    Box(
                        Modifier
                            .fillMaxWidth(0.4f)
                            .height(10.dp)
                            .clip(CircleShape)
                            .background(scheme.surfaceContainerHigh),
                    )
                    Spacer(Modifier.height(6.dp))
                }
            }
        }
    }
}

/** Stacks [top], [lines] and [bottom] in one column of the full width. [bottom] may use at most the
 *  height left after [top] and [minLines]; [lines] gets exactly the height that remains between them. */
@Composable
fun SaleColumn(
    minLines: Dp,
    top: @Composable () -> Unit,
    lines: @Composable () -> Unit,
    bottom: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The policy is rebuilt only when minLines changes. The measurables lists arrive in the order
    // of the contents list passed to Layout: top, then lines, then bottom.
    val policy = remember(minLines) {
        object : MultiContentMeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<List<Measurable>>,
                constraints: Constraints,
            ): MeasureResult {
                val topMeasurables = measurables[0]
                val linesMeasurables = measurables[1]
                val bottomMeasurables = measurables[2]
                // Every child is measured to exactly the full maximum width. Unbounded height is
                // treated as 0, which gives bottom and lines no room.
                val width = constraints.maxWidth
                val maxHeight = if (constraints.hasBoundedHeight) constraints.maxHeight else 0

                val topPlaceables = topMeasurables.map {
                    it.measure(Constraints(minWidth = width, maxWidth = width))
                }
                val topHeight = topPlaceables.sumOf { it.height }

                val minLinesPx = minLines.roundToPx()
                val remaining = maxHeight - topHeight
                // Worked case: maxHeight 1000px, top 200px and minLines 300px give remaining 800
                // and maxBottom 500. If the bottom measures 350, lines get 450 and the bottom is
                // placed at y=650. If the bottom wants 700, it is capped at 500 and lines keep
                // their 300. If top alone is taller than maxHeight, maxBottom and the lines height
                // both fall to 0.
                val maxBottom = (remaining - minLinesPx).coerceAtLeast(0)
                val bottomPlaceables = bottomMeasurables.map {
                    it.measure(Constraints(minWidth = width, maxWidth = width, maxHeight = maxBottom))
                }
                val bottomHeight = bottomPlaceables.sumOf { it.height }

                val linesHeight = (remaining - bottomHeight).coerceAtLeast(0)
                val linesPlaceables = linesMeasurables.map {
                    it.measure(Constraints.fixed(width, linesHeight))
                }

                // The column always reports the full maximum height. Top children stack from y=0,
                // every lines child is placed at the same top with the same fixed height, and the
                // bottom children stack after the lines gap.
                return layout(width, maxHeight) {
                    var y = 0
                    topPlaceables.forEach { p -> p.place(0, y); y += p.height }
                    val linesTop = y
                    linesPlaceables.forEach { p -> p.place(0, linesTop) }
                    y += linesHeight
                    bottomPlaceables.forEach { p -> p.place(0, y); y += p.height }
                }
            }
        }
    }
    Layout(
        contents = listOf(top, lines, bottom),
        modifier = modifier,
        measurePolicy = policy,
    )
}

/**
 * Ticket-lines list: the cart's lines with the newest on top, or an
 * empty-state placeholder when the cart has no lines.
 *
 * @param model Register model whose view supplies the lines.
 * @param enabled Whether the per-line actions are enabled.
 * @param modifier Layout modifier for the panel.
 */
@Composable
internal fun TicketLines(
    model: RegisterModel,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Newest line on top; reverse for display.
    val orderedLines = model.view?.lines?.reversed().orEmpty()
    // The reversed list means index 0 holds the last entry of model.view's lines, and a null view
    // or null lines gives an empty list.
    val cs = MaterialTheme.colorScheme

    // Scroll back to the top whenever a newer line appears; the newest
    // line always lives at index 0 after the reversed() above.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val newestLine = orderedLines.maxOfOrNull { it.line }
    androidx.compose.runtime.LaunchedEffect(newestLine) {
        if (newestLine != null) listState.animateScrollToItem(0)
    }

    Column(
        modifier = modifier.testTag("TilesTicket"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The empty placeholder fills the panel, and the early return skips both the header and
        // the list.
        if (orderedLines.isEmpty()) {
            // Empty state: cart icon in a soft-tinted tile, a `cart_empty`
            // headline and a tiles-ticket-specific hint.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .testTag("CartEmpty"),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Surface(
                    modifier = Modifier.size(56.dp),
                    shape = MaterialTheme.shapes.large,
                    color = cs.secondaryContainer,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.Outlined.ShoppingCart,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = cs.onSecondaryContainer,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    text = Words.t("cart_empty"),
                    style = MaterialTheme.typography.titleSmall,
                    color = cs.onSurface,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = Words.t("tiles_ticket_empty"),
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
            return@Column
        }
        // The header sits above the list and does not scroll with it.
        Text(
            text = ModuleWords.l("rpos_sales_tiles_ticket"),
            style = MaterialTheme.typography.labelLarge,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        // Weight 1f gives the list all the height left under the header.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .testTag("TicketLines"),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys are the line numbers, so each must be unique. The caption is the localized item
            // number taken from LineWords for the line and the model's rules.
            items(orderedLines.size, key = { orderedLines[it].line }) { idx ->
                val line = orderedLines[idx]
                // A line without inputs yet draws nothing until the next redraw adds them.
                val inputs = model.rows[line.line] ?: return@items
                TicketCard(line, idx, true, model, inputs, enabled, null,
                    Words.t("item_no", LineWords.of(line, model.rules).number), t = Words)
            }
        }
    }
}

/**
 * expanded is remembered per line number and starts collapsed, so a slot reused for a different
 * line closes. words is recomputed only when t or the line value changes.
 */
@Composable
private fun TicketCard(
    line: CartLine,
    celRank: Int,
    nameVisible: Boolean,
    model: RegisterModel,
    inputs: LineInputs,
    editable: Boolean,
    onUndoRemove: (() -> Unit)?,
    caption: String,
    groupMark: String? = null,
    indentMark: Boolean = false,
    t: Words,
    modifier: Modifier = Modifier,
) {
    val brand = LocalBrand.current
    val scheme = MaterialTheme.colorScheme
    var expanded by remember(line.line) { mutableStateOf(false) }
    val words = remember(t, line) { LineWords.of(line, model.rules) }

    Surface(modifier = modifier) {
        Column(Modifier.padding(start = 12.dp, top = 2.dp, end = 4.dp, bottom = 8.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f).padding(top = 10.dp)) {
                    Text(
                        line.name, color = brand.ink, maxLines = 2,
                        overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall,
                    )
                    if (caption.isNotEmpty()) Caption(caption)
                    Special(words, Alignment.Start)
                }
                // Lines of item type 2 get an editable total cell instead of a plain total.
                val hasTotalCell = line.itemType == 2L
                // The editable total cell gets a fixed 104dp width and sits higher. The plain
                // total only has start padding and a top offset that aligns it with the name.
                Box(
                    if (hasTotalCell) Modifier.width(104.dp).padding(start = 8.dp, top = 4.dp)
                    else Modifier.padding(start = 8.dp, top = 10.dp)
                ) {
                    if (hasTotalCell) {
                        TotalCell(model, inputs, editable)
                    } else {
                        Text(
                            line.discountedTotalText, color = brand.ink, fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                }
                // The delete action sits at the end of the first row, after the total.
                DeleteButton(model, inputs, editable)
            }
            Row(
                Modifier.fillMaxWidth().padding(end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                QtyCell(model, inputs, editable)
                Spacer(Modifier.weight(1f))
                // This label includes the line's name and is used as the chevron's content
                // description, while the visible button text stays the short edit or close word.
                val moreLabel = Words.t(if (expanded) "tiles_line_less" else "tiles_line_more", line.name)
                TextButton(
                    { expanded = !expanded },
                    Modifier.heightIn(min = 40.dp).testTag("TicketMore" + line.line),
                    contentPadding = PaddingValues(start = 8.dp, end = 4.dp),
                ) {
                    Text(
                        Words.t(if (expanded) "tiles_line_close" else "tiles_line_edit"),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Spacer(Modifier.width(2.dp))
                    Crossfade(expanded, label = "more") { open ->
                        Icon(
                            if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, moreLabel,
                            Modifier.size(20.dp),
                        )
                    }
                }
            }
            // Price and discount rows slide open below the quantity row.
            AnimatedVisibility(
                expanded,
                enter = fadeIn(Motion.enter(200)) + expandVertically(Motion.enter(200)),
                exit = fadeOut(Motion.exit(160)) + shrinkVertically(Motion.exit(160)),
            ) {
                TicketCardDetails(line, model, inputs, editable, scheme)
            }
            // Serialized lines always show the under-row below the card. Non-serialized lines show
            // it only inside the expanded details, so it appears at most once per card.
            if (line.isSerialized) {
                UnderRow(model, inputs, editable, Modifier.padding(end = 8.dp))
            }
        }
    }
}

// Expanded part of a ticket card: the price and discount rows, plus the
// under-row for lines that are not serialized.
@Composable
private fun AnimatedVisibilityScope.TicketCardDetails(
    line: CartLine,
    model: RegisterModel,
    inputs: LineInputs,
    selected: Boolean,
    scheme: ColorScheme,
) {
    // The receiver limits this to AnimatedVisibility content. Both labels have a 64dp minimum
    // width, so the price and discount cells start at the same x.
    Column(
        modifier = Modifier.padding(top = 6.dp, end = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = Words.t("col_price"),
                modifier = Modifier.widthIn(min = 64.dp),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Box(Modifier.weight(1f)) {
                PriceCell(model, inputs, selected, Modifier.fillMaxWidth())
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = Words.t("col_discount"),
                modifier = Modifier.widthIn(min = 64.dp),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Box(Modifier.weight(1f)) {
                DiscountCell(model, inputs, selected)
            }
        }
        // This is the non-serialized half of the under-row rule kept in TicketCard.
        if (!line.isSerialized) {
            UnderRow(model, inputs, selected, Modifier)
        }
    }
}

/** Vertical ticket panel for handheld/phone tile sales; newest line first. */
@Composable
internal fun PhoneTicket(model: RegisterModel, enabled: Boolean) {
    // Unlike TicketLines, an empty ticket draws nothing here, with no placeholder and no header.
    // The lines sit in a plain Column, so every line is composed at once with no lazy scrolling.
    val lines = model.view?.lines?.reversed().orEmpty()
    if (lines.isEmpty()) return
    Column(
        Modifier.testTag("TilesTicket"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            ModuleWords.l("rpos_sales_tiles_ticket"),
            color = LocalBrand.current.ink,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(start = 4.dp, top = 4.dp)
        )
        lines.forEach { v ->
            val r = model.rows[v.line] ?: return@forEach
            LineCard(model, r, enabled, Modifier.testTag("TicketLine${v.line}"))
        }
    }
}

/**
 * `[list][tiles]` control; one selected state, never two competing views.
 */
@Composable
internal fun LayoutSwitch(model: RegisterModel, enabled: Boolean, modifier: Modifier = Modifier) {
    // Both selections come from model.layout, so exactly one segment is selected at any time, and
    // any layout other than TILES selects the list segment. itemShape(index, 2) rounds only the
    // outer ends of the pair.
    val tiles = model.layout == RegisterLayout.TILES
    SingleChoiceSegmentedButtonRow(
        modifier.testTag("RegisterLayout").semantics { contentDescription = Words.t("tiles_view") }
    ) {
        // The check icon replaces the list icon while this segment is active.
        SegmentedButton(
            selected = !tiles,
            onClick = { model.chooseLayout(RegisterLayout.LIST) },
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            modifier = Modifier.heightIn(min = 48.dp).testTag("RegisterLayoutList"),
            enabled = enabled,
            icon = {
                SegmentedButtonDefaults.Icon(
                    active = !tiles,
                    inactiveContent = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) }
                )
            }
        ) { Text(Words.t("list_view")) }
        SegmentedButton(
            selected = tiles,
            onClick = { model.chooseLayout(RegisterLayout.TILES) },
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            modifier = Modifier.heightIn(min = 48.dp).testTag("RegisterLayoutTiles"),
            enabled = enabled,
            icon = {
                SegmentedButtonDefaults.Icon(
                    active = tiles,
                    inactiveContent = { Icon(Icons.Filled.GridView, contentDescription = null) }
                )
            }
        ) { Text(Words.t("tiles_view")) }
    }
}

/** The tile-or-list toggle. The label and icon render the ACTION (which mode tapping
 *  switches to), not the current mode. */
@Composable
fun LayoutToggle(model: RegisterModel, enabled: Boolean, modifier: Modifier = Modifier) {
    // In TILES the label is the show-list text, the icon is ViewList, and a tap chooses LIST. From
    // LIST the reverse happens. The button is fixed at 48dp.
    val isTiles = model.layout == RegisterLayout.TILES
    val label = Words.t(if (isTiles) "tiles_show_list" else "tiles_show_tiles")
    com.obrevik.posv3.ui.common.IconButton(
        onClick = {
            model.chooseLayout(if (isTiles) RegisterLayout.LIST else RegisterLayout.TILES)
        },
        modifier = modifier.size(48.dp).testTag("RegisterLayoutToggle"),
        enabled = enabled,
    ) {
        // The crossfade animates the icon swap when the layout flips, and the label is reused as
        // the icon's content description.
        Crossfade(targetState = isTiles, label = "layout") { on ->
            Icon(
                if (on) Icons.AutoMirrored.Filled.ViewList else Icons.Filled.GridView,
                contentDescription = label,
            )
        }
    }
}

// ---- Grid set-up ----

private fun tileMin(tablet: Boolean) = if (tablet) 140.dp else 104.dp

/**
 * Paired with tileMin; both TilesGrid and TilesSkeleton use these two values, so the real grid and
 * its placeholder have the same spacing and column count.
 */
private fun tileGap(tablet: Boolean) = if (tablet) 12.dp else 8.dp
