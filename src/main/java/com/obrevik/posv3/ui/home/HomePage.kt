package com.obrevik.posv3.ui.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.Badge
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.HomeScreen
import com.obrevik.pos.core.HomeTile
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.FreeLimitsCard
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.reports.ReportsPageOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The news feed, when one is provided. */
internal val LocalNewsFeed: ProvidableCompositionLocal<NewsFeed?> = compositionLocalOf { null }

/** The least height of one grid row. */
private val RowHeight = 172.dp
private val Gap = 12.dp

/** Pick the home screen shape from the available width. */
internal fun shapeFor(width: Dp): BentoShape =
    when {
        // Both bounds are inclusive: exactly 640 dp is Tablet and exactly 1200 dp is Wide.
        width >= 1200.dp -> BentoShape.Wide
        width >= 640.dp -> BentoShape.Tablet
        else -> BentoShape.Phone
    }

/**
 * The Home page. Builds its [HomeModel] once per session and draws it with
 * [HomePageOf].
 */
@Composable
fun HomePage(session: Session) {
    val work = rememberPageWork(session)
    val context = LocalContext.current
    val feed = LocalNewsFeed.current
    // The model is rebuilt only when the session changes; a different feed alone keeps the old
    // model. Without a provided feed, one is made from the context.
    val model = remember(session) { HomeModel(session, work, feed ?: NewsFeed.of(context)) }

    HomePageOf(model)
}

/**
 * The Home page drawn from a ready [HomeModel]: the dashboard, or whatever the
 * model shows in its place.
 */
@Composable
internal fun HomePageOf(model: HomeModel) {
    val reduceMotion = rememberReduceMotion()

    // While something is shown in place, system back closes it.
    BackHandler(enabled = model.shown != null) { model.back() }

    AnimatedContent(
        targetState = model.shown,
        modifier = Modifier.fillMaxSize().testTag("HomeRoot"),
        transitionSpec = {
            if (reduceMotion) {
                // With reduced motion, only short fades are used, with no scaling.
                fadeIn(tween(120)) togetherWith fadeOut(tween(100))
            } else {
                (fadeIn(tween(220, easing = Motion.easeOut)) +
                    scaleIn(
                        animationSpec = tween(220, easing = Motion.easeOut),
                        initialScale = 0.97f,
                    ))
                    .togetherWith(fadeOut(tween(180, easing = Motion.easeExit)))
            }
        },
        label = "home",
    ) { shown ->
        when (shown) {
            null -> Dashboard(model)
            is HomeShown.Module -> {
                val module = AppModules.all.firstOrNull { it.id == shown.id }
                // An unknown module id gives an empty title and an empty body.
                InPlace(model, module?.name ?: "") { module?.page?.invoke(model.session) }
            }
            is HomeShown.Report ->
                InPlace(model, Words.line("module_reports")) { ReportsPageOf(shown.reports) }
            is HomeShown.Own ->
                InPlace(model, shown.page.name) { shown.page.page(model.session) }
        }
    }
}

/** A page drawn in the Home slot, with a back row above it. */
@Composable
private fun InPlace(model: HomeModel, title: String, body: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(
                onClick = { model.back() },
                modifier = Modifier.testTag("HomeBack"),
            ) { Text(Words.line("home_back")) }
            Text(
                text = "\u00b7 " + title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The body takes all the height left below the back row.
        Box(Modifier.weight(1f).fillMaxWidth()) { body() }
    }
}

/** The dashboard: the grid of panel cards, its messages and the notice board. */
@Composable
private fun Dashboard(model: HomeModel) {
    val brand = LocalBrand.current
    val scope = rememberCoroutineScope()
    // The immediate main dispatcher runs at once when already on the main thread, instead of
    // posting.
    val main = Dispatchers.Main.immediate
    val work = model.work
    val snackbar = remember { SnackbarHostState() }

    // Runs once per model, on the main thread.
    LaunchedEffect(model) { launch(main) { openDashboardModel(model) } }

    // Shows what the page said, then clears it unless something newer was said.
    val said = model.said
    LaunchedEffect(said) {
        val message = said ?: return@LaunchedEffect
        snackbar.showSnackbar(message.text, withDismissAction = true, duration = SnackbarDuration.Long)
        // Compared by identity, so a newer message with the same text is not cleared. showSnackbar
        // suspends until the bar is dismissed or times out.
        if (model.said === said) model.said = null
    }

    BoxWithConstraints(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        val shape = shapeFor(maxWidth)
        // Tablet is judged against tabletFrom, apart from the bento shape thresholds, so the two
        // can disagree.
        val tablet = maxWidth >= tabletFrom
        val pad = if (shape == BentoShape.Phone) 16.dp else 24.dp

        CompositionLocalProvider(LocalTablet provides tablet) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).testTag("HomeScroll"),
            ) {
                // The bar shows only while work reports something slow.
                if (work.slow != null) LinearProgressIndicator(Modifier.fillMaxWidth())
                // Inside the shell the page title is not drawn here.
                if (!LocalInShell.current) {
                    Text(
                        Words.line("module_home"),
                        style = MaterialTheme.typography.titleLarge,
                        color = brand.ink,
                        modifier =
                            Modifier.padding(start = pad, top = 12.dp, end = pad)
                                .testTag("PageTitle")
                                .semantics { heading() },
                    )
                }
                MessageBars(
                    work = work,
                    onTryAgain = { scope.launch(main) { tryAgainDashboardModel(model) } },
                    modifier = Modifier.padding(start = pad, top = 8.dp, end = pad),
                )

                model.limits?.let { FreeLimitsCard(it, Modifier.padding(start = pad, top = 12.dp, end = pad)) }

                model.screen?.let { screen ->
                    Bento(
                        model = model,
                        screen = screen,
                        shape = shape,
                        modifier = Modifier.padding(start = pad, top = 12.dp, end = pad, bottom = 24.dp),
                    )
                }
            }

            // Placed after the column so it draws above the scrolling content.
            SnackbarHost(
                snackbar,
                Modifier.align(Alignment.BottomCenter).padding(16.dp).testTag("HomeSnackbar"),
            )

            // Drawn last in the box, so it sits above both the content and the snackbar.
            NoticeBoardPanel(model.board)
        }
    }
}

/** The grid cell a tile takes, counted from zero and at least one cell each way. */
private fun HomeTile.place(): Place =
    Place(col.toInt() - 1, row.toInt() - 1, w.toInt().coerceAtLeast(1), h.toInt().coerceAtLeast(1))

/**
 * The bento grid, a custom layout. Each row a panel covers is at least
 * [RowHeight] tall and grows to its tallest one-row card; a card spanning rows
 * adds to them only what those rows lack.
 */
@Composable
private fun Bento(model: HomeModel, screen: HomeScreen, shape: BentoShape, modifier: Modifier) {
    val tiles =
        when (shape) {
            BentoShape.Wide -> screen.wide
            BentoShape.Tablet -> screen.tablet
            BentoShape.Phone -> screen.phone
        }.filter { it.panel in screen.panels }
    val bandRow =
        when (shape) {
            BentoShape.Wide -> screen.railWide
            BentoShape.Tablet -> screen.railTablet
            BentoShape.Phone -> screen.railPhone
        }?.toInt()
    // Tile and band rows are counted from one; the band is moved to zero-based and spans every
    // column.
    val places = tiles.map { it.place() } + listOfNotNull(bandRow?.let { Place(0, it - 1, shape.columns, 1, true) })

    Layout(
        modifier = modifier.fillMaxWidth().testTag("HomeBento").semantics {
            // Describes the whole board to screen readers.
            contentDescription = HomeWords.l("rpos_home_today")
        },
        content = {
            for (index in tiles.indices) {
                // Keyed by panel, so a card's appear animation and state stay with its panel when
                // the order of tiles changes.
                key(tiles[index].panel) { Staggered(index) { PanelCard(model, tiles[index].panel) } }
            }
            // The band takes the last place, after the panels. Boxed, so the place is filled even
            // when ForYou draws nothing (every card hidden).
            if (bandRow != null) Box { ForYou(model, screen, shape.bandColumns) }
        },
        measurePolicy = MeasurePolicy { measurables, constraints ->
            val width = constraints.maxWidth
            val gapPx = Gap.roundToPx()
            // Integer division; any remainder pixels are left unused at the right edge. For
            // example, 1000 px across 4 columns with a 24 px gap gives (1000 - 72) / 4 = 232 px
            // per column.
            val columnWidth = (width - (shape.columns - 1) * gapPx) / shape.columns
            val rowHeight = RowHeight.roundToPx()
            // The band counts toward the row total. With no places there are zero rows, and the
            // grid is zero pixels high.
            val rows = places.maxOfOrNull { it.row + it.h } ?: 0

            // Every row a panel covers starts at the least row height.
            val heights = IntArray(rows)
            for (place in places) {
                // The band row gets no least height; it takes only the height of its own content
                // in the one-row pass.
                if (place.band) continue
                for (row in place.row until place.row + place.h) {
                    heights[row] = maxOf(heights[row], rowHeight)
                }
            }
            fun widthOf(place: Place) = columnWidth * place.w + gapPx * (place.w - 1)

            // Rows grow to fit their one-row cards, then spanning cards get
            // their shortfall spread over the rows they span.
            val natural =
                measurables.mapIndexed { index, measurable -> measurable.maxIntrinsicHeight(widthOf(places[index])) }
            // One-row cards are settled first, so that spanning cards compare against the final
            // heights of the rows they cover.
            for ((index, place) in places.withIndex()) {
                if (place.h == 1 && natural[index] > heights[place.row]) heights[place.row] = natural[index]
            }
            for ((index, place) in places.withIndex()) {
                if (place.h == 1) continue
                val available = (place.row until place.row + place.h).sumOf { heights[it] } + (place.h - 1) * gapPx
                if (natural[index] > available) {
                    val shortfall = natural[index] - available
                    // Rounds up so the spread always covers the shortfall. For example, 50 px over
                    // 3 rows adds 17 px to each row, 51 px in all; the rows can gain at most h-1
                    // px more than needed.
                    for (row in place.row until place.row + place.h) heights[row] += (shortfall + place.h - 1) / place.h
                }
            }
            // Where each row starts.
            val top = IntArray(rows + 1)
            // A gap follows only a row with height, and never the last row, so empty rows take no
            // space. For example, heights 200, 0, 180 with a 12 px gap give tops 0, 212, 212 and
            // 392.
            for (row in 0 until rows) top[row + 1] = top[row] + heights[row] + if (heights[row] > 0 && row < rows - 1) gapPx else 0

            val placed =
                measurables.mapIndexed { index, measurable ->
                    val place = places[index]
                    val last = place.row + place.h - 1
                    measurable.measure(
                        Constraints.fixed(
                            widthOf(place),
                            (top[last] - top[place.row] + heights[last]).coerceAtLeast(0),
                        )
                    )
                }
            layout(width, top[rows]) {
                placed.forEachIndexed { index, placeable ->
                    val place = places[index]
                    // Columns start at whole column-plus-gap steps, counted from zero.
                    placeable.place(place.col * (columnWidth + gapPx), top[place.row])
                }
            }
        },
    )
}

/**
 * A card drawn in once, on entry, fading up and settling. Per card rather than per grid, so the cards land one after
 * another instead of the whole board moving at once. Reduce-motion lands it in place.
 */
@Composable
private fun Staggered(index: Int, content: @Composable () -> Unit) {
    val reduce = rememberReduceMotion()
    // The start value is taken once. A later change to reduce-motion does not reset a card that
    // has already appeared.
    val appear = remember { Animatable(if (reduce) 1f else 0f) }
    LaunchedEffect(Unit) {
        if (reduce) return@LaunchedEffect
        // The wait is capped at ten steps.
        delay(30L * minOf(index, 10))
        appear.animateTo(1f, tween(220, easing = Motion.easeOut))
    }
    // The animated value is read inside the layer block, so each frame only redraws and does not
    // recompose. The card rises 12 dp as it fades in.
    Box(Modifier.graphicsLayer { alpha = appear.value; translationY = 12.dp.toPx() * (1f - appear.value) }) {
        content()
    }
}

/** The name of the panel state, as the cross-fade keys it. */
private fun kindOf(state: PanelState?): String =
    when (state) {
        // No state and Loading share one key, so going from one to the other does not cross-fade.
        null, PanelState.Loading -> "loading"
        is PanelState.Shown -> "shown"
        is PanelState.News -> "news"
        is PanelState.Failed -> "failed"
    }

/** One panel as a card: its title, then its loading, news, failed or shown content. */
@Composable
private fun PanelCard(model: HomeModel, panelKey: String) {
    val state = model.panels[panelKey]
    val scope = rememberCoroutineScope()
    val panel = (state as? PanelState.Shown)?.panel
    val waiting = state == null || state == PanelState.Loading

    Card(
        modifier =
            Modifier.fillMaxSize().testTag("HomePanel_" + panelKey).semantics {
                // While loading, screen readers are told so.
                if (waiting) stateDescription = Words.t("home_loading")
            },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            // Anything not yet shown counts as zero, so no badge is drawn.
            PanelTitle(panelKey, panel?.total ?: 0L)

            Spacer(Modifier.height(8.dp))

            // Only the content cross-fades when the state changes.
            Crossfade(
                targetState = kindOf(state),
                modifier = Modifier.weight(1f).fillMaxWidth(),
                animationSpec = tween(220, easing = Motion.easeOut),
                label = "panel",
            ) { kind ->
                Column(Modifier.fillMaxSize()) {
                    // Contents are read again from model.panels rather than taken from the
                    // faded-in key. While fading out, a slot whose kind no longer matches fails
                    // the cast and draws nothing.
                    when (kind) {
                        "loading" -> Skeleton(panelKey)
                        "news" -> (model.panels[panelKey] as? PanelState.News)?.let { NewsList(it.posts) }
                        "failed" ->
                            (model.panels[panelKey] as? PanelState.Failed)?.let { failed ->
                                Muted(failed.problem.title, Modifier.testTag("HomeProblem_" + panelKey))
                                Spacer(Modifier.height(8.dp))
                                FilledTonalButton(
                                    onClick = { scope.launch(Dispatchers.Main.immediate) { fillPanelCard(model, panelKey) } },
                                    modifier = Modifier.testTag("HomeTryAgain_" + panelKey),
                                ) { Text(Words.line("home_try_again")) }
                            }
                        else -> (model.panels[panelKey] as? PanelState.Shown)?.let { Figures(model, it.panel) }
                    }
                }
            }
        }
    }
}

/** The panel's own title row: its heading and a count badge. */
@Composable
private fun PanelTitle(panelKey: String, total: Long) {
    val brand = LocalBrand.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            HomeWords.title(panelKey),
            style = MaterialTheme.typography.titleMedium,
            color = brand.ink,
            modifier = Modifier.weight(1f, fill = false).semantics { heading() },
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Zero or negative totals draw no badge.
        if (total > 0) {
            Spacer(Modifier.width(8.dp))
            // Stock worries take the warning colour; the rest take primary.
            val warning = panelKey == "low_stock" || panelKey == "expiring"
            Badge(
                containerColor = if (warning) brand.warning else MaterialTheme.colorScheme.primary,
                contentColor = if (warning) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.testTag("HomeCount_" + panelKey),
            ) { Text(total.toString(), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 2.dp)) }
        }
    }
}

/** Placeholder blocks shaped roughly like what the panel will draw. */
@Composable
private fun ColumnScope.Skeleton(panelKey: String) {
    val color = MaterialTheme.colorScheme.surfaceContainerHighest
    val lines =
        when (panelKey) {
            "top_items" -> listOf(0.92f, 0.74f, 0.58f, 0.44f, 0.30f)
            "my_week", "sales_week" -> listOf(0.34f)
            else -> listOf(0.46f, 0.82f, 0.64f)
        }
    Column(
        Modifier.fillMaxWidth().padding(top = 6.dp).testTag("HomeSkeleton_" + panelKey),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        for (fraction in lines) {
            Box(Modifier.fillMaxWidth(fraction).height(12.dp).background(color, RoundedCornerShape(6.dp)))
        }
        // The week panels also get a seven-bar placeholder chart under their line.
        if (panelKey == "sales_week" || panelKey == "my_week") {
            Row(Modifier.fillMaxWidth().height(120.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
                for (fraction in listOf(0.46f, 0.72f, 0.38f, 0.88f, 0.60f, 0.52f, 0.30f)) {
                    Box(
                        Modifier.weight(1f).fillMaxSize(fraction).background(color, RoundedCornerShape(4.dp)),
                    )
                }
            }
        }
    }
}

/** Small text in the brand's muted colour. */
@Composable
fun Muted(text: String, modifier: Modifier = Modifier, lines: Int = Int.MAX_VALUE) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = LocalBrand.current.muted,
        modifier = modifier,
        maxLines = lines,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A link that opens the report at [address]; nothing is drawn when there is none. */
@Composable
internal fun ReportLink(model: HomeModel, panel: String, address: String?) {
    // Null or empty draws nothing; a blank but non-empty address still draws the link.
    if (address.isNullOrEmpty()) return
    val label = HomeWords.l("rpos_home_see_report")
    TextButton(
        onClick = { model.openReport(address) },
        modifier =
            Modifier.testTag("HomeReport_" + panel).semantics {
                // Names the panel the report is for.
                contentDescription = label + ": " + HomeWords.title(panel)
            },
        contentPadding = PaddingValues(start = 8.dp, end = 12.dp),
    ) {
        Icon(Icons.Filled.BarChart, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** Opens [url] in the browser; does nothing for a blank url or when no app can open it. */
fun openInBrowser(context: Context, url: String) {
    if (url.isBlank()) return
    try {
        // The new-task flag lets this start from a context that is not an activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (_: ActivityNotFoundException) {
        // No app can open it; ignored.
    }
}
