package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportsScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.MessageBars
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * The reports folder: a searchable grid of the current screen's report tiles.
 */
@Composable
private fun TilesView(model: ReportsModel) {
    val brand = LocalBrand.current
    val scope = rememberCoroutineScope()
    val main = Dispatchers.Main.immediate
    val work = model.work
    val screen = model.screen
    // The flow reads this updated state, so each keystroke is seen without restarting the effect
    // keyed on model.
    val typed by rememberUpdatedState(model.typed)

    //Typing in the search box reaches the model after a short pause; the first value is the current one,
    //so it is skipped
    LaunchedEffect(model) {
        // A new model restarts the effect, and its first value is skipped again.
        snapshotFlow { typed }
            .distinctUntilChanged()
            .drop(1)
            .debounce(300)
            .collect { model.search(it) }
    }

    // The drawn tiles are worked out again only when the screen changes.
    val shown = remember(screen) { model.drawn() }
    //every tile with the search applied, so the same list drives both the counts and the grid
    val matched = remember(shown, model.find) { ReportsModel.foundIn(shown, model.find) }
    // An empty search string means no search, so the count line and the empty notice stay hidden.
    val searching = model.find.length > 0
    //the sum of the matched tiles' own counts
    val matchCount = matched.sumOf { it.count }

    //Inside the shell the page shows no title line of its own
    val inApp = LocalInShell.current
    val tablet = LocalTablet.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            //Without a title line, the column carries the title marker
            .then(if (inApp) Modifier.testTag("PageTitle") else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        //The thin running strip along the top while anything loads
        Appearing(work.slow != null) {
            Column {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                Text(
                    work.slow ?: "",
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                )
            }
        }

        //Alone, the folder puts its own name over the page
        if (!inApp) {
            Text(
                l("module_reports"),
                modifier = Modifier
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp)
                    .testTag("PageTitle")
                    .semantics { heading() },
                style = MaterialTheme.typography.titleLarge,
                color = brand.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The retry lambda is remembered, so MessageBars receives the same instance across
        // recompositions while scope, main and model stay the same.
        val retry = remember<() -> Unit>(scope, main, model) { { scope.launch(main) { retryTiles(model) } } }
        MessageBars(work, retry, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))

        //A refusal is the whole answer: no tiles are shown
        if (work.refused != null) return

        //Until the screen has loaded, show a spinner, unless the load failed
        if (screen == null) {
            // A failed load shows only the message bars above, with no spinner.
            if (work.problem != null) return
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 64.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(32.dp))
                Spacer(Modifier.height(10.dp))
                Text(
                    Words.t("rp_loading"),
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                )
            }
            return
        }

        // Weight gives the grid only the height left below the strip, the title and the message
        // bars.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            //The columns follow the room: three from 1180dp, one below 760dp, two in between
            val columns = if (maxWidth >= 1180.dp) 3 else if (maxWidth < 760.dp) 1 else 2

            // The content lambda is rebuilt only when one of its inputs changes, so unrelated
            // recompositions hand the grid the same content.
            val grid: LazyStaggeredGridScope.() -> Unit = remember(
                shown, tablet, searching, matchCount, brand, model,
                screen, matched,
            ) {
                {
                    tilesGridContent(shown, screen, tablet, searching, matchCount, matched, brand, model)
                }
            }

            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(columns),
                modifier = Modifier.fillMaxSize().testTag("ReportsTiles"),
                contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 24.dp),
                verticalItemSpacing = 12.dp,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = grid,
            )
        }
    }
}

/**
 * Refetches the figure each tile prints over the model's range; each figure lands as soon as it is counted.
 */
private fun refreshTiles(
    scope: CoroutineScope, main: MainCoroutineDispatcher, model: ReportsModel,
) {
    // Main.immediate runs at once when already on the main thread, so model state is always
    // written there.
    scope.launch(main) {
        model.reloading()
        try {
            val counted = TopicFill.count(model.drawn(), model.range, immediately = false) {
                val rows = LocalFactory.from(it)
                // Each figure is posted back to the main dispatcher and folded into tileCounts
                // under its own tile's pageKey. That way tiles fill in one by one, before the
                // whole count returns.
                rows.printed = { value -> scope.launch(main) { model.tileCounts = model.tileCounts.curry(it.pageKey, value) } }
                // The cancelled callback throws, which ends the count and lands in the catch below
                // instead of reaching the assignment after it.
                rows.load(cancelled = {
                    throw CancellationException()
                })
            }
            // Once every figure is counted, the full result replaces the figures posted one at a
            // time.
            model.tileCounts = counted
            model.progress = ""
        } catch (e: CancellationException) {
            //settle only if this load still belongs to the page
            if (model.stillSearches(scope)) {
                model.progress = ""
                model.retire()
            }
        }
    }
}

/**
 * The grid's content: the screen's heading, the search summary and the matched tiles, each with its
 * sliver when opened.
 */
private fun LazyStaggeredGridScope.tilesGridContent(
    shown: List<DrawnTile>,
    screen: ReportsScreen,
    tablet: Boolean,
    searching: Boolean,
    matchCount: Int,
    matched: List<DrawnTile>,
    brand: Brand,
    model: ReportsModel,
) {
    item(span = StaggeredGridItemSpan.FullLine) {
        ComplaintBar(screen.tiles, this@tilesGridContent)
    }

    //The screen's heading and blurb, across the full line
    item(span = StaggeredGridItemSpan.FullLine) {
        Drawn(
            state = Pose.DRAWN, shape = RoundedCornerShape(10.dp),
            underrun = true, padding = PaddingValues(end = if (tablet) 480.dp else 0.dp),
        ) {
            Column(modifier = Modifier.padding(vertical = 12.dp, horizontal = 14.dp)) {
                Text(
                    screen.heading,
                    style = MaterialTheme.typography.titleMedium,
                    color = brand.ink,
                )
                Text(
                    Words.t(screen.blurb),
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                )
            }
        }
    }

    if (searching) {
        item(span = StaggeredGridItemSpan.FullLine) {
            Text(
                "$matchCount matching report${if (matchCount == 1) "" else "s"}",
                modifier = Modifier.padding(horizontal = 4.dp),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    //A search that finds nothing says so rather than leaving an empty page
    if (searching && matched.isEmpty()) {
        item(span = StaggeredGridItemSpan.FullLine) {
            Text(
                "Nothing matches.",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
                color = brand.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    // Lazy grid keys must be unique, so two tiles with the same summary cannot both be shown. The
    // key also keeps each tile's state attached to it as the search reorders the list.
    matched.forEach { tile ->
        val opened = model.opened(tile)
        item(key = tile.summary) {
            ReportsTile(tile, opened, offline = opened?.source?.offline == true)
        }

        //only an opened tile with items gets a sliver
        val sliver = opened?.takeIf { it == tile && it.items.isNotEmpty() } ?: return@forEach
        val containing = tile.outlet
        // A tile without an outlet, or a brand whose modules are oneWay, opens its sliver here.
        // Otherwise only a short note is shown.
        val ownSliver = containing == null || brand.modules.oneWay

        item(span = StaggeredGridItemSpan.FullLine) {
            // This takes the first outlet any of the tile's reports names, or null when none does.
            val aside = tile.reports.firstNotNullOfOrNull { it.outlet }
            if (ownSliver) Appearing(true) {
                TileSliver(model, brand, this@item, tablet, aside, containing)
            }

            if (!ownSliver) Text(
                Words.t("rp_folder_opens"),
                modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 4.dp, bottom = 12.dp),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
