/*
 * Builds the Cashups screen. CashupsPage makes a page work and a CashupsModel for the session.
 * CashupsPageOf draws the model's current view (main list, slip or readings) behind an animated
 * swap, and draws the editor panels and the confirm dialog above it. Each user action launches a
 * model call on the main dispatcher in a scope tied to the composition. Composables read model
 * fields (view, panel, screen, list, today) on each composition. MainView lays out progress,
 * title, messages, toolbar, today card, history and paged rows in one lazy list. It debounces
 * typed search, clears the selection on each new list, and scrolls to and pulses a highlighted
 * row, while delete and restore wait for confirmation.
 */
package com.obrevik.posv3.ui.cashups

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.Dp

import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.pulse
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.ListStatus
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.readings.ReadingsView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Items above the cashup rows: today, history and toolbar.
private const val TOP_ITEMS = 3

/** The Cashups page in Compose. */
@Composable fun CashupsPage(session: Session) {
    // The page work is remembered per session and passed into the model, which MainView later
    // reads back as model.work.
    val work = rememberPageWork(session)
    // Keyed on session, so a new session builds a new model, and that restarts the
    // LaunchedEffect(model) blocks that open it and watch its search text.
    val model = remember(session) { CashupsModel(session, work) }
    CashupsPageOf(model)
}

/**
 * Draws the page for a given model. Actions run in rememberCoroutineScope, so pending model calls
 * are cancelled when the page leaves composition.
 */
@Composable fun CashupsPageOf(model: CashupsModel) {
    val brand = LocalBrand.current
    val scope = rememberCoroutineScope()
    // Main.immediate runs a launched block at once when already on the main thread, without
    // waiting for a redispatch.
    val main = Dispatchers.Main.immediate
    val asking = rememberAsking()
    val reduceMotion = rememberReduceMotion()
    // open() runs once per model instance.
    LaunchedEffect(model) { launch(main) { model.open() } }
    // Refreshes on every return to Main, but is skipped while screen is still null, so there is
    // nothing to refresh yet.
    LaunchedEffect(model.view) { if (model.view == CashupsView.Main && model.screen != null) launch(main) { model.refresh() } }
    // Back is taken over only away from Main, where it returns to Main; on Main it falls through
    // to the host.
    BackHandler(enabled = model.view != CashupsView.Main) { model.backToMain() }
    BoxWithConstraints(Modifier.fillMaxSize().background(brand.page)) {
        // tablet is decided by comparing the measured width against tabletFrom. The width itself
        // is passed down to pick the table columns.
        val tablet = maxWidth >= tabletFrom
        val width = maxWidth
        CompositionLocalProvider(LocalTablet provides tablet) {
            // Main, slip and readings views swap with a fade; reduced motion shortens it.
            AnimatedContent(
                targetState = model.view,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    if (reduceMotion) {
                        // With reduced motion only fades play: 120 ms in and 100 ms out, with no
                        // scale.
                        fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                    } else {
                        (fadeIn(tween(220, easing = Motion.easeOut)) +
                            scaleIn(tween(220, easing = Motion.easeOut), initialScale = 0.97f)) togetherWith
                            // Otherwise the new view fades in over 220 ms while scaling up from
                            // 97%, and the old one fades out over 180 ms.
                            fadeOut(tween(180, easing = Motion.easeExit))
                    }
                },
                label = "cashups-view",
            ) { v ->
                when (v) {
                    // Delete and restore ignore an empty id list. The model call runs only from
                    // the question's action, so nothing is deleted or restored before the user
                    // confirms.
                    CashupsView.Main -> MainView(
                        model,
                        scope,
                        tablet,
                        width,
                        onDelete = { ids ->
                            if (ids.isNotEmpty()) asking.ask(
                                Question(
                                    title = l("common_delete"),
                                    message = l("rpos_table_confirm_archive"),
                                    yes = l("common_delete"),
                                    icon = Icons.Filled.Delete,
                                    destructive = true,
                                    action = { scope.launch(main) { model.delete(ids) } },
                                ),
                            )
                        },
                        onRestore = { ids ->
                            if (ids.isNotEmpty()) asking.ask(
                                Question(
                                    title = l("rpos_table_restore"),
                                    message = l("rpos_table_confirm_restore"),
                                    yes = l("rpos_table_restore"),
                                    icon = Icons.Filled.Unarchive,
                                    action = { scope.launch(main) { model.restore(ids) } },
                                ),
                            )
                        },
                    )
                    is CashupsView.Slip -> {
                        // Keyed on cashupId, so moving to another slip reloads. Loading runs while
                        // CashupSlipView is already drawing.
                        LaunchedEffect(v.cashupId) { launch(main) { loadSlipCashups(model, v) } }
                        CashupSlipView(model, v.cashupId)
                    }
                    is CashupsView.Readings -> model.readings?.let { ReadingsView(it, onBack = model::backToMain) }
                }
            }
            // Editor panels draw over the current view, outside the animation.
            model.opening?.let { opening ->
                CashupOpeningEditor(
                    e = opening,
                    open = model.panel == CashupPanel.Opening,
                    onVerify = { scope.launch(main) { model.verifyOpening(opening) } },
                    onClose = closePanelFromOpening(model),
                )
            }
            // Like the opening editor, this is composed whenever model.closing is set, and open
            // only says whether Closing is the current panel. Redraw calls the model directly,
            // while verify goes through a coroutine.
            model.closing?.let { closing ->
                CashupClosingEditor(
                    e = closing,
                    open = model.panel == CashupPanel.Closing,
                    onRedraw = { model.redrawClosing(closing) },
                    onVerify = { scope.launch(main) { model.verifyClosing(closing) } },
                    onClose = closePanelFromClosing(model),
                )
            }
            // The full editor uses active, not open. Save runs in a coroutine, while slip and back
            // call the model directly.
            model.editor?.let { editor ->
                CashupEditor(
                    state = editor,
                    active = model.panel == CashupPanel.Full,
                    onRetype = { model.retype(editor) },
                    onSave = { scope.launch(main) { model.save(editor) } },
                    onSlip = model::openSlip,
                    onBack = model::closePanel,
                )
            }
            // Composed last in the box, so the dialog draws above the views and all editors.
            ConfirmDialog(asking)
        }
    }
}

/**
 * The list view: it takes scope, tablet and width from the page and hands delete and restore to
 * the page's confirmation.
 */
@Composable private fun MainView(
    model: CashupsModel,
    scope: CoroutineScope,
    tablet: Boolean,
    width: Dp,
    onDelete: (List<Long>) -> Unit,
    onRestore: (List<Long>) -> Unit,
) {
    val brand = LocalBrand.current
    val main = Dispatchers.Main.immediate
    val work = model.work
    val screen = model.screen
    // screen and list can be null, and each use below falls back: no toolbar, status "active", or
    // the empty state.
    val list = model.list
    // Columns depend on the measured width, not only on the tablet flag.
    val columns = CashupColumns.of(width)
    // rememberUpdatedState lets the single long-lived effect below read the latest typed text
    // without restarting.
    val typedState = rememberUpdatedState(model.typed)
    LaunchedEffect(model) {
        // drop(1) skips the first value, so opening the page does not search. distinctUntilChanged
        // ignores repeats, and debounce(300) waits for a pause, so typing "a", "ab", "abc" quickly
        // yields one search for "abc".
        snapshotFlow { typedState.value }.distinctUntilChanged().drop(1).debounce(300).collect {
            withContext(main) { model.search(it) }
        }
    }
    // The selection is emptied each time list changes, for example after a page, sort or filter,
    // so ids picked in an old list do not carry over.
    LaunchedEffect(list) { model.selection.clear() }
    val listState = rememberLazyListState()
    // highlightFade starts at 1. Its value goes to every row, along with whether that row is the
    // targeted one.
    val highlightFade = remember { Animatable(1f) }
    var highlightedId by remember { mutableStateOf<Long?>(null) }
    // Scroll to the highlighted cashup once it is in the list, then pulse its row.
    LaunchedEffect(model.highlight, list) {
        // Keyed on highlight and list: if the id is not in the current rows, highlight stays set
        // and is tried again when the list changes.
        val id = model.highlight ?: return@LaunchedEffect
        val position = list?.rows?.indexOfFirst { it.cashupId == id } ?: -1
        if (position < 0) return@LaunchedEffect
        // Clearing highlight changes this effect's key and cancels it. For that reason, the scroll
        // and pulse are launched in the outer scope so they still finish.
        model.highlight = null
        scope.launch {
            // The row index is offset by the three top items, plus one for the tablet table head.
            // For example, row position 4 is item 7 on a phone and item 8 on a tablet.
            listState.animateScrollToItem((if (tablet) 1 else 0) + TOP_ITEMS + position)
            // Only during the pulse does one row count as targeted; afterwards none does.
            highlightedId = id
            highlightFade.pulse()
            highlightedId = null
        }
    }
    val inShell = LocalInShell.current
    // Inside the shell no title text is drawn, so the PageTitle tag moves to the column.
    Column(Modifier.fillMaxSize().then(if (inShell) Modifier.testTag("PageTitle") else Modifier)) {
        // Progress bar and message while the work is slow.
        Appearing(work.slow != null) {
            Column {
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Text(work.slow ?: "", style = MaterialTheme.typography.bodySmall, color = brand.muted, modifier = Modifier.padding(start = 16.dp, top = 4.dp))
            }
        }
        if (!inShell) {
            Text(
                text = l("module_cashups"),
                style = MaterialTheme.typography.titleLarge,
                color = brand.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).testTag("PageTitle"),
            )
        }
        // The retry action launches tryAgain on main.
        MessageBars(work, { scope.launch(main) { model.tryAgain() } }, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))
        // While work.refused is set, the toolbar and list are not drawn at all; only progress,
        // title and message bars remain.
        if (work.refused == null) {
            // Tools exist only once screen is loaded. Search text edits only set typed and rely on
            // the debounced flow, while onSearchNow searches at once. Status falls back to
            // "active" when there is no list.
            val tools = screen?.let { s ->
                HistoryTools(
                    ranges = rangePicker(s, model.range) { key -> scope.launch(main) { model.range(key) } },
                    filters = s.filters.map { Option(it.key, l(it.labelKey)) },
                    filtersOn = model.query.filters.toSet(),
                    onFilters = { on -> scope.launch(main) { model.filters(on) } },
                    search = model.typed,
                    onSearchText = { model.typed = it },
                    onSearchNow = { t -> scope.launch(main) { model.search(t) } },
                    corrects = s.corrects,
                    onDelete = onDelete,
                    onRestore = onRestore,
                    status = ListStatus(list?.status ?: "active", tag = "CashupsStatus") { st -> scope.launch(main) { model.chooseStatus(st) } },
                )
            }
            // onSlip calls the model directly; onEdit goes through a coroutine on main.
            val onSlip = model::openSlip
            val onEdit: (Long) -> Unit = { id -> scope.launch(main) { model.edit(id) } }
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().imePadding().testTag("CashupsScroll"),
                contentPadding = PaddingValues(16.dp, 10.dp, 16.dp, 24.dp),
            ) {
                item(key = "today") {
                    // The today card has its own wider threshold of 760 dp, separate from the
                    // tablet width.
                    val live = width >= 760.dp
                    TodayCard(
                        today = model.today,
                        live = live,
                        onStart = { scope.launch(main) { model.startOpening() } },
                        onClosing = { v -> scope.launch(main) { model.startClosing(v) } },
                        onBranch = { v -> scope.launch(main) { model.chooseBranch(v) } },
                        onSlip = onSlip,
                    )
                }
                item(key = "history") { Box(Modifier.padding(top = 20.dp)) { HistoryBar(screen, live = tablet, onOpenReadings = { z -> model.openReading(z) }) } }
                item(key = "toolbar") {
                    Box(Modifier.padding(top = 8.dp, bottom = 12.dp)) {
                        if (tools != null) {
                            // The phone toolbar also gets the current rows, or an empty list when
                            // there is none.
                            if (tablet) TabletToolbar(tools, model.selection)
                            else PhoneToolbar(tools, model.selection, list?.rows.orEmpty())
                        }
                    }
                }
                // The empty state shows when the list is missing, has a total of 0, or the screen
                // is not loaded. In that case there is no head, rows or pager.
                if (list == null || list.total == 0L || screen == null) item(key = "empty") {
                    HistoryEmpty(list, creating = false, onStart = { scope.launch(main) { model.startOpening() } })
                } else {
                    // The table head appears only on tablets, which is the extra item counted in
                    // the highlight scroll index.
                    if (tablet) item(key = "head") { TableHead(screen, list, columns, model.selection) { k -> scope.launch(main) { model.sort(k) } } }
                    // Rows are keyed by cashupId, and LazyColumn rejects duplicate keys, so ids
                    // must be unique within a page.
                    itemsIndexed(list.rows, key = { _, r -> r.cashupId }) { _, row ->
                        CashupRow(
                            row = row,
                            live = tablet,
                            columns = columns,
                            model = model,
                            screen = screen,
                            onSlip = onSlip,
                            onEdit = onEdit,
                            fade = highlightFade.value,
                            targeted = highlightedId == row.cashupId,
                        )
                    }
                    // The pager follows the rows and passes the chosen offset to model.page.
                    item(key = "pager") { HistoryPager(list, live = tablet, onPage = { offset -> scope.launch(main) { model.page(offset) } }) }
                }
                // An empty trailing item. Because it sits after the pager, it does not shift the
                // row indices used by the highlight scroll.
                item(key = "end") { }
            }
        }
    }
}
