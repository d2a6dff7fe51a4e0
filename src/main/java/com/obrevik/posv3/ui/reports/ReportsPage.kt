/*
 * Builds the reports page in Compose. ReportsPage remembers one ReportsModel per session and hands
 * it to ReportsPageOf, which opens the model, routes the back key and animates between the page
 * the model's shown value selects: the tile folder, one report, a reading or cashups. The folder,
 * TilesView, passes typed search text to the model after a pause, filters the drawn tiles with
 * ReportsModel.foundIn, picks a column count from its width and fills a staggered grid through
 * tilesViewGrid. Each tile is a TileCard whose rows become a single LinkRow or a set of chips
 * through ReportRowItem. All shared state is read from and written to the model: typed text, the
 * applied find term, work status and the loaded screen.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.cashups.CashupsPage
import com.obrevik.posv3.ui.common.TextButton
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.readings.ReadingsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import com.obrevik.posv3.ui.Brand
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.AssistChip
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.text.TextStyle
import com.obrevik.pos.core.ReportsScreen
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.ModuleWords
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import com.obrevik.posv3.ui.common.IconButton
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import com.obrevik.posv3.ui.pressScale
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.MessageBars
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

// Shows the cashups view in place, with a back button above it.
@Composable
private fun CashupsInPlace(model: ReportsModel) {
    // The back button sits on top, and the cashups page gets all remaining height through the
    // weighted Box below.
    Column(Modifier.fillMaxSize()) {
        // The button calls the same model::back that the system back key reaches through
        // BackHandler in ReportsPageOf.
        TextButton(
            onClick = model::back,
            modifier = Modifier.padding(start = 8.dp, top = 4.dp).testTag("ReportsBackFromCashups"),
            padding = PaddingValues(start = 8.dp, end = 16.dp),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(2.dp))
            Text("Back")
        }
        // weight(1f) gives CashupsPage the height left under the back row; without it the Box
        // would size to its content inside a column that fills the screen.
        Box(Modifier.weight(1f)) { CashupsPage(model.session) }
    }
}

/** Reports page: builds a model for the session and shows it. */
@Composable
fun ReportsPage(session: Session) {
    // The page-work value is created per session and given to the model as its ready argument.
    val ready = rememberPageWork(session)
    // Keyed on session, so recompositions with the same session reuse one model and keep its shown
    // page and typed text, while a new session gets a fresh model.
    val model = remember(session) { ReportsModel(session, ready) }
    ReportsPageOf(model)
}

/** Drives a caller-owned model. */
@Composable
fun ReportsPageOf(model: ReportsModel) {
    // Only the application context is passed to open, since it is not tied to the lifetime of the
    // activity hosting this page.
    val appContext = LocalContext.current.applicationContext
    val reduceMotion = rememberReduceMotion()
    // Keyed on the model, so open runs once per model and is cancelled if the page leaves
    // composition. It runs on the immediate main dispatcher, starting at once when already on the
    // main thread.
    LaunchedEffect(model) {
        launch(Dispatchers.Main.immediate) { model.open(appContext) }
    }
    // Enabled only away from the tiles, so on the folder itself the back key is left to handlers
    // outside this page.
    BackHandler(enabled = model.shown != ReportsShown.Tiles) { model.back() }
    BoxWithConstraints(
        modifier =
            Modifier.fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .testTag("ReportsRoot")
    ) {
        // Measured from this box's own width rather than the screen, so a page laid out in a
        // narrow pane counts as narrow. The flag is provided as LocalTablet, and TilesView passes
        // it to tilesViewGrid as wide.
        val tablet = maxWidth >= tabletFrom
        CompositionLocalProvider(LocalTablet provides tablet) {
            val shown = model.shown
            // Every change of model.shown animates from the old page to the new one.
            AnimatedContent(
                targetState = shown,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    if (reduceMotion) {
                        // With reduced motion there are only short fades: 120 ms in and 100 ms
                        // out, with no scaling.
                        fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                    } else {
                        // Otherwise the new page fades in and grows from 97% to full size over 220
                        // ms. The old page fades out in 180 ms, so it is gone before the new one
                        // has fully arrived.
                        fadeIn(tween(220, easing = Motion.easeOut)) +
                            scaleIn(
                                animationSpec = tween(220, easing = Motion.easeOut),
                                initialScale = 0.97f
                            ) togetherWith
                                fadeOut(tween(180, easing = Motion.easeExit))
                    }
                },
                label = "reports"
            ) { page ->
                when (page) {
                    // Branches read page, the state being animated, not model.shown, so an
                    // outgoing page keeps drawing its own content while it fades out.
                    ReportsShown.Tiles -> TilesView(model)
                    is ReportsShown.Report ->
                        ReportView(
                            page.model,
                            model::back,
                            { report, segments -> model.openReport(report, segments) }
                        )
                    is ReportsShown.Reading -> {
                        // A reading can move on to cashups, which the Cashups branch below then
                        // shows in place.
                        val onOpenCashups = model::openCashups
                        val title = l("module_reports")
                        ReadingsView(
                            page.model,
                            title,
                            model::back,
                            onOpenCashups
                        )
                    }
                    // Cashups has no back path of its own here; CashupsInPlace draws one above the
                    // cashups page.
                    ReportsShown.Cashups -> CashupsInPlace(model)
                }
            }
        }
    }
}

// Content of one report tile card: its header row with icon and title,
// the rows of details, and the list of bir forms with their links.
@Composable
private fun ColumnScope.TileCardContent(
    tile: DrawnTile,
    brand: Brand,
    titleText: String,
    onAction: (String) -> Unit,
    onBir: (DrawnBir) -> Unit,
) {
    // Top and bottom padding frame the card. Each section sets its own horizontal padding, because
    // the ListItem rows bring their own insets.
    Column(modifier = Modifier.padding(top = 14.dp, bottom = 8.dp)) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 40 dp tinted square holds the subject icon, which is looked up from the tile's
            // icon value and centred at 22 dp.
            Surface(
                modifier = Modifier.size(40.dp),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        ReportLooks.subject(tile.tile.icon), null, Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onSecondaryContainer,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // Marked as a heading so screen readers can jump from tile title to tile title.
            Text(titleText, style = MaterialTheme.typography.titleMedium, color = brand.ink,
                modifier = Modifier.semantics { heading() })
        }
        Spacer(Modifier.height(4.dp))
        // Each row receives onAction, which TileCard sets to onReport, so a row hands out only the
        // report string of the view that was picked.
        for (row in tile.rows) {
            ReportRowItem(row, onAction)
        }
        // The BIR section, with its label line, is drawn only when the tile has at least one form.
        if (tile.bir.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Gavel, null, Modifier.size(16.dp), tint = brand.muted)
                Spacer(Modifier.width(8.dp)); Text(l("rpos_reports_bir_forms"),
                    style = MaterialTheme.typography.labelLarge, color = brand.muted)
            }
            for (bf in tile.bir) {
                // The hint is empty, so the link has no supporting line. The click lambda is
                // remembered on onBir and the form, so LinkRow gets the same lambda across
                // recompositions while neither changes.
                LinkRow(l(bf.form.titleKey), "", Icons.AutoMirrored.Filled.ReceiptLong,
                    "ReportsBir_${bf.form.form}",
                    remember(onBir, bf) { { onBir(bf) } })
            }
        }
    }
}

/** One report tile: a card around [TileCardContent]. Row views open their report; BIR form
 *  links open the reading of their form ("x_reading" or "z_reading"). */
@Composable
internal fun TileCard(tile: DrawnTile, onReport: (String) -> Unit, onReading: (String) -> Unit) {
    // The brand is read once here and passed down, so TileCardContent does not read it from the
    // local again.
    val brand = LocalBrand.current
    Card(
        modifier = Modifier.fillMaxWidth().testTag("ReportsTile_${tile.tile.subject}"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        // The BIR callback maps a DrawnBir to its form.form string, so callers of TileCard only
        // ever see form names.
        TileCardContent(tile, brand, l(tile.tile.titleKey), onReport) { onReading(it.form.form) }
    }
}

@Composable
private fun ReportRowItem(row: DrawnRow, onReport: (String) -> Unit) {
    // This brand supplies the ink and muted colours of the multi-view row.
    val b = LocalBrand.current
    val label = l(row.row.labelKey)
    // An empty hint key skips the lookup and yields "", which both LinkRow and the check below
    // treat as no hint.
    val hint = row.row.hintKey.ifEmpty { null }?.let { l(it) }.orEmpty()

    // A row with a single view is shown as a plain link row.
    if (row.views.size == 1) {
        // The only view's icon, the first item of the pair, becomes the link's trailing icon. The
        // view's own name is not shown, because the row label stands for it.
        val v = row.views[0]
        val look = ReportLooks.view(v.view)
        // The single-view link carries the same ReportsRow_ tag as the list item below, so tests
        // find the row in either form.
        LinkRow(label, hint, look.first, "ReportsRow_${row.row.row}") { onReport(v.report) }
        // Returning here keeps the chip list below from also being drawn.
        return
    }

    // With more than one view, the row becomes a list item whose supporting area holds the hint
    // and one chip per view.
    ListItem(
        modifier = Modifier.testTag("ReportsRow_${row.row.row}"),
        headlineContent = { Text(label, color = b.ink, style = MaterialTheme.typography.bodyLarge) },
        supportingContent = {
            Column {
                if (hint.isNotEmpty()) {
                    Text(hint, color = b.muted, style = MaterialTheme.typography.bodySmall)
                }
                // FlowRow wraps chips onto further lines when they do not fit, keeping 8 dp
                // between them.
                FlowRow(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    for (v in row.views) {
                        // The pair gives the chip's icon and the key of its label.
                        val (icon, viewKey) = ReportLooks.view(v.view)
                        // Each chip opens its own view's report and is tagged with that report, so
                        // chips stay distinct across rows.
                        AssistChip(
                            onClick = { onReport(v.report) },
                            label = { Text(l(viewKey)) },
                            leadingIcon = { Icon(icon, null, Modifier.size(AssistChipDefaults.IconSize)) },
                            modifier = Modifier
                                .testTag("ReportsView_${v.report}")
                                .semantics { contentDescription = "$label: ${l(viewKey)}" },
                        )
                    }
                }
            }
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

/**
 * The reports folder: a searchable grid of the current screen's report tiles.
 */
@Composable
private fun TilesView(model: ReportsModel) {
    // The brand colours the loading text, the page title and the count lines further down.
    val brand = LocalBrand.current
    val scope = rememberCoroutineScope()
    val main = Dispatchers.Main.immediate
    val work = model.work
    val screen = model.screen
    // Holds the latest typed text, so the flow below sees every edit even though its effect is
    // keyed only on the model and never restarts for typing.
    val typed by rememberUpdatedState(model.typed)

    //Typing in the search box reaches the model after a short pause; the first value is the current one,
    //so it is skipped
    LaunchedEffect(model) {
        // distinctUntilChanged comes before drop(1), so the value dropped is the current text at
        // start. debounce(300) then sends only the last edit after 300 ms of quiet. For example,
        // typing "cas" and then "cash" within 300 ms calls search once, with "cash".
        snapshotFlow { typed }
            .distinctUntilChanged()
            .drop(1)
            .debounce(300)
            .collect { model.search(it) }
    }

    // The drawn list is rebuilt only when the screen changes, not on every recomposition.
    val shown = remember(screen) { model.drawn() }
    //every tile with the search applied, so the same list drives both the counts and the grid
    val matched = remember(shown, model.find) { ReportsModel.foundIn(shown, model.find) }
    val searching = model.find.length > 0
    //the sum of the matched tiles' own counts
    val matchCount = matched.sumOf { it.count }

    //Inside the shell the page shows no title line of its own
    val inApp = LocalInShell.current
    // Read from the local provided by ReportsPageOf, and passed to tilesViewGrid as wide.
    val tablet = LocalTablet.current

    // The column is tagged PageTitle only inside the shell. Alone, the title Text below carries
    // the tag instead, so exactly one node has it in either case.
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
            // The strip and its message show while work.slow is set. The elvis only satisfies the
            // String parameter, since slow is nullable.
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
            // Single line with an ellipsis, so a long translated name cannot push the grid down.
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

        // Retrying relaunches retryTiles in this composable's scope, so a retry still running is
        // cancelled when the folder leaves composition.
        val retry = remember(scope, main, model) { { tilesViewLaunch(scope, main, model) } }
        // The bars stay above every state below, including a refusal or a failed load, so their
        // message and retry stay visible.
        MessageBars(work, retry, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))

        //A refusal is the whole answer: no tiles are shown
        if (work.refused != null) return

        //Until the screen has loaded, show a spinner, unless the load failed
        if (screen == null) {
            // A failed first load leaves only the message bars and their retry; the spinner is
            // shown only while no problem is recorded.
            if (work.problem != null) return
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 64.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The spinner and its text stay until the screen arrives; every later state
                // reaches the grid below.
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

        // Weighted, so the grid takes the height left under the strip, title and message bars.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            //The columns follow the room: three from 1180dp, one below 760dp, two in between
            val columns = if (maxWidth >= 1180.dp) 3 else if (maxWidth < 760.dp) 1 else 2

            // Remembered on every value the builder reads, so the grid gets a new content lambda
            // only when one of them changes.
            val grid: LazyStaggeredGridScope.() -> Unit = remember(
                shown, tablet, searching, matchCount, brand, model,
                screen, matched,
            ) {
                {
                    // shown is the unfiltered list and matched the filtered one, so the grid can
                    // tell "no reports at all" from "none match".
                    tilesViewGrid(shown, screen, tablet, searching, matchCount, matched, brand, model)
                }
            }

            // At a width of 900 dp, for example, the grid uses 2 columns.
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
 * Starts the tile view's model work on the given dispatcher.
 */
private fun tilesViewLaunch(
  scope: CoroutineScope,
  dispatcher: MainCoroutineDispatcher,
  model: ReportsModel,
) {
  // The launched job belongs to the given scope, so it is cancelled when that scope ends.
  scope.launch(dispatcher) { retryTiles(model) }
}

/**
 * Items go in a fixed order: the find line, the own-only notice, the narrow count line, the tiles,
 * then one empty state. reports is the unfiltered list and drawnTiles the filtered one. Lazy keys
 * must be unique, so tile subjects must differ from each other and from the fixed keys find, own,
 * found, empty and none.
 */
private fun LazyStaggeredGridScope.tilesViewGrid(
  reports: List<DrawnTile?>,
  screen: ReportsScreen,
  wide: Boolean,
  searching: Boolean,
  matchCount: Int,
  drawnTiles: List<DrawnTile>,
  brand: Brand,
  model: ReportsModel,
) {
  // full-width line with the find field, and the found count beside it when wide
  if (reports.isNotEmpty()) item(
      key = "find",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      // The find line exists only when there are reports at all, so an empty folder shows no
      // search box.
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
      ) {
        // When wide, the count takes the free space on the left and the field keeps 360 dp on the
        // right. When narrow, the field fills the row and the count moves to its own line.
        if (wide) {
          // the count is shown only while a search term has matches
          val hasMatches = searching && matchCount > 0
          // The Text stays composed with an empty string, so its polite live region can announce
          // the count once it appears.
          val string: String = if (hasMatches) foundWords(matchCount) else ""
          val s: TextStyle = MaterialTheme.typography.bodyMedium
          val muted: Color = brand.muted
          Text(
            text = string,
            color = muted,
            style = s,
            modifier = Modifier
              .weight(weight = 1f)
              .testTag(tag = "ReportsFound")
              .semantics(
                properties = { this.liveRegion = LiveRegionMode.Polite },
              ),
          )
          FindField(
            model = model,
            modifier = Modifier.width(360.dp),
          )
        } else {
          // When narrow, the field takes the whole row through its weight.
          FindField(
            model = model,
            modifier = Modifier.weight(weight = 1f),
          )
        }
      }
    }
  // notice that these reports cover only the user's own activity
  if (screen.ownOnly) item(
      key = "own",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      // Shown above the tiles whenever the screen is marked own-only, whether or not a search is
      // active.
      Text(text = l("rpos_reports_own_only"))
    }
  // without room beside the find field, the count gets its own line
  if (!wide && searching && matchCount > 0) {
    // This condition matches hasMatches above with !wide added, so the count is shown in exactly
    // one of the two places.
    item(
      key = "found",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      val s: String = foundWords(matchCount)
      val muted: androidx.compose.ui.graphics.Color = brand.muted
      val bodySmall: TextStyle = MaterialTheme.typography.bodySmall
      Text(
        text = s,
        color = muted,
        style = bodySmall,
        modifier = Modifier
          .padding(start = 4.dp)
          .testTag(tag = "ReportsFound")
          .semantics(
            properties = { this.liveRegion = LiveRegionMode.Polite },
          ),
      )
    }
  }
  // the tiles, keyed on their subject
  itemsIndexed(
    drawnTiles,
    key = { _, t -> t.tile.subject },
  ) { i, _ ->
    TileItem(i, drawnTiles, model)
  }
  // With no tiles at all, the lock state shows the reason followed by the text for screen.whoKey.
  // Otherwise, an active search whose matches total 0, say the term "zz", shows the no-match state
  // instead.
  if (reports.isEmpty()) item(
      key = "empty",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      EmptyState(
        icon = Icons.Filled.Lock,
        title = l("rpos_reports_none_title"),
        text = l("rpos_reports_none_text") + " " + l(screen.whoKey),
        tag = "ReportsEmpty",
      )
    } else if (searching && matchCount == 0) {
    // nothing matches the search term: offer a way back to all reports
    item(
      key = "none",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      // The Show all button calls clearFind, the same action as the field's clear button.
      EmptyState(
        icon = Icons.Filled.SearchOff,
        title = ModuleWords.l("rpos_reports_find_none", model.find),
        text = l("rpos_reports_find_none_help"),
        tag = "ReportsNoMatch",
      ) {
        FilledTonalButton(
          onClick = model::clearFind,
          modifier = Modifier.testTag(tag = "ReportsShowAll"),
        ) {
          Text(text = l("rpos_reports_show_all"))
        }
      }
    }
  }
}

/** Phrase for how many reports match the search. */
private fun foundWords(count: Int): String {
  // Callers pass only counts above 0. A count of 1 takes the singular key, and 2 or more take the
  // plural key with the number inserted.
  if (count == 1) return l("rpos_reports_find_one")
  return ModuleWords.l("rpos_reports_find_many", count.toString())
}

@Composable
private fun FindField(model: ReportsModel, modifier: Modifier) {
    // The same text serves as placeholder and content description, so the field is announced even
    // when it holds text.
    val label = l("rpos_reports_find")
    // The value is model.typed, written on every keystroke. model.find changes only through
    // search, which runs after the debounce in TilesView or at once when the keyboard's search key
    // is pressed.
    TextField(
        value = model.typed,
        onValueChange = { model.typed = it },
        modifier = modifier
            .testTag("ReportsFindBox")
            .semantics { contentDescription = label },
        placeholder = { Text(label, maxLines = 1) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        // The clear button is shown only while something is typed.
        trailingIcon = if (model.typed.isEmpty()) null else {
            {
                // Clearing goes through model::clearFind, the same action as the Show all button.
                IconButton(
                    onClick = model::clearFind,
                    modifier = Modifier.testTag("ReportsFindClear"),
                ) {
                    // The icon has no description of its own and relies on the button around it.
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { model.search(model.typed) }),
        singleLine = true,
        shape = CircleShape,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * Draws a centred icon, title and text, with an optional action last. The title and text get tags
 * made from tag plus Title and Text, for example ReportsEmptyTitle.
 */
@Composable
private fun EmptyState(
    icon: ImageVector,
    title: String,
    text: String,
    tag: String,
    action: (@Composable () -> Unit)? = null,
) {
    // The brand gives the title its ink colour and the icon and text their muted colour.
    val brand = LocalBrand.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 40.dp, end = 16.dp)
            .testTag(tag),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative; the title and text carry the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = brand.muted)
        // Width is capped at 560 dp, so long lines wrap at a readable width on wide grids.
        Text(
            title,
            modifier = Modifier.widthIn(max = 560.dp).testTag(tag + "Title"),
            color = brand.ink,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text,
            modifier = Modifier.widthIn(max = 560.dp).testTag(tag + "Text"),
            color = brand.muted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Nothing is drawn when no action is passed.
        action?.invoke()
    }
}

/** Clickable report link: title, optional hint, and a trailing icon with a chevron. */
@Composable
private fun LinkRow(title: String, hint: String, icon: ImageVector, testTag: String, onClick: () -> Unit) {
    // The brand supplies the title ink, the muted hint and chevron, and the soft report icon.
    val brand = LocalBrand.current
    // One interaction source feeds both pressScale and clickable, so the press that triggers the
    // click also drives the scale effect.
    val src = remember { MutableInteractionSource() }
    // Both icons have null descriptions, so the row is read as one phrase: title "Sales" with hint
    // "Today" is announced "Sales. Today".
    ListItem(
        headlineContent = { Text(title, style = MaterialTheme.typography.bodyLarge, color = brand.ink) },
        supportingContent = if (hint.isNotEmpty()) {
            { Text(hint, style = MaterialTheme.typography.bodySmall, color = brand.muted) }
        } else null,
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = brand.soft)
                // The chevron is the last trailing item, after the report icon.
                androidx.compose.material3.Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(20.dp), tint = brand.muted)
            }
        },
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
        modifier = Modifier
            .pressScale(src)
            .clickable(interactionSource = src, indication = LocalIndication.current, onClick = onClick)
            .testTag(testTag)
            .semantics { contentDescription = if (hint.isNotEmpty()) "$title. $hint" else title },
    )
}
