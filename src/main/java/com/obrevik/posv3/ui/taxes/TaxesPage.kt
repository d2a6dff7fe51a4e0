/*
 * Draws the taxes management page and routes every user action into a TaxesModel and its suspend
 * helpers. TaxesPage creates one PageWork and one TaxesModel per session and calls open() once.
 * The scaffold then shows either the loading and error state or the tab row with the selected
 * pane. The rates pane is a ListPage fed from model.list, and each of its callbacks launches a
 * suspend function on Dispatchers.Main.immediate. The other panes edit the rows of a RowTabState,
 * where every field writes straight into row.values, and submit through launchSubmit. The model
 * (shown, list, editor, selection, typed, highlight) and work (slow, refused, problem) are the
 * state shared by all composables here.
 */
package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.background
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.CompositionLocalProvider
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.TabletFrom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxRateListRow
import com.obrevik.pos.core.TaxRatesList
import com.obrevik.pos.core.TaxTab
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ListAnswer
import com.obrevik.posv3.ui.common.ListPage
import com.obrevik.posv3.ui.common.ListSearch
import com.obrevik.posv3.ui.common.ListTexts
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.NewButton
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.RowAction
import com.obrevik.posv3.ui.common.TableColumn
import com.obrevik.posv3.ui.common.TickedAction
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.rememberReduceMotion
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/** The taxes & tax-codes management page. */

internal fun l(key: String): String = ModuleWords.l(key)

/**
 * Maps a pane key to its tab icon; any pane key not listed here falls back to the percent icon.
 */
private fun tabIcon(pane: String): ImageVector = when (pane) {
    "tax_codes_tab" -> Icons.Filled.Tag
    "tax_jurisdictions_tab" -> Icons.Filled.AccountBalance
    "tax_categories_tab" -> Icons.Filled.Category
    else -> Icons.Filled.Percent
}

/**
 * Entry point for the page: it builds the shared PageWork and model, starts loading, and hands
 * everything to the scaffold inside a full-size box painted with the brand page colour.
 */
@Composable
fun TaxesPage(session: Session) {
    // work carries the slow, refused and problem states that the scaffold, the message bars and
    // every pane read.
    val work = rememberPageWork(session)
    // Keyed on session, so a new session gets a fresh model bound to this composition's work,
    // while recompositions keep the same one.
    val model = remember(session) { TaxesModel(session, work) }
    val scope = rememberCoroutineScope()
    // The immediate main dispatcher runs a launched handler at once when the caller is already on
    // the main thread, instead of posting it for later.
    val immediate = Dispatchers.Main.immediate
    val brand = LocalBrand.current
    val reduceMotion = rememberReduceMotion()
    // Keyed on model, so open() runs once per model instance and is cancelled if the model changes
    // or the page leaves composition.
    LaunchedEffect(model) { model.open() }
    // A null screen is treated below as not yet loaded: no tabs are drawn, and the spinner shows
    // unless a refusal or problem is present.
    val screen = model.screen

    // BoxWithConstraints supplies maxWidth, which the scaffold compares with TabletFrom.
    BoxWithConstraints(
        Modifier.fillMaxSize().background(brand.page),
    ) {
        TaxesDrawerScaffold(
            model = model, work = work, screen = screen, brand = brand,
            scope = scope, immediate = immediate, reduceMotion = reduceMotion,
        )
    }
}

/**
 * The page body: the title outside the shell, then the tabs and the shown tab's pane once the
 * screen has loaded and access is not refused; otherwise only message bars with a retry.
 */
@Composable
private fun BoxWithConstraintsScope.TaxesDrawerScaffold(
    model: TaxesModel,
    work: PageWork,
    screen: TaxesScreen?,
    brand: Brand,
    scope: CoroutineScope,
    immediate: MainCoroutineDispatcher,
    reduceMotion: Boolean,
) {
    // The tablet flag is provided through LocalTablet to everything below. RowsTab reads it as
    // compact, and CardRowContent uses it to pair fields.
    val tablet = maxWidth >= TabletFrom
    // Inside the shell the page draws no title of its own, and the PageTitle test tag moves onto
    // this column so the tag still exists.
    val inShell = LocalInShell.current
    CompositionLocalProvider(LocalTablet provides tablet) {
        Column(Modifier.fillMaxSize().then(if (inShell) Modifier.testTag("PageTitle") else Modifier)) {
            // The rates pane's list shows its own progress, so the bar is only for the rest.
            if (screen == null || work.refused != null || model.shown != TaxesModel.RATES) {
                // The slow bar slides in only while work.slow holds a message.
                Appearing(work.slow != null) { SlowBar(work, brand) }
            }
            // Outside the shell the module title is drawn here on one line, with an ellipsis when
            // it is too long.
            if (!inShell) {
                Text(
                    l("module_taxes"),
                    Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).testTag("PageTitle"),
                    color = brand.ink,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // Tabs and panes need both a loaded screen and no refusal; either failing condition
            // falls through to the message bars.
            if (screen != null && work.refused == null) {
                // Tab picks are launched on the page scope so that showTaxesPageTab can suspend.
                // TaxTabs reports only picks of a different pane.
                TaxTabs(screen, model.shown) { key ->
                    scope.launch(immediate) { showTaxesPageTab(model, key) }
                }
                // With reduced motion panes switch with a quick plain fade; otherwise they fade
                // and scale in.
                AnimatedContent(model.shown, Modifier.weight(1f).fillMaxWidth(),
                    transitionSpec = { if (reduceMotion) fadeIn(tween(120)) togetherWith fadeOut(tween(100)) else
                        (fadeIn(tween(220, easing = Motion.easeOut)) + scaleIn(tween(220, easing = Motion.easeOut),
                            initialScale = 0.97f)) togetherWith fadeOut(tween(180, easing = Motion.easeExit)) },
                    label = "tax-tab") { pane ->
                    if (pane == TaxesModel.RATES) CompositionLocalProvider(LocalInShell provides true) {
                        // Providing true here makes anything in the rates pane that reads
                        // LocalInShell behave as this page does inside a shell, which includes
                        // skipping its own title.
                        RatesTab(model, work, screen, scope)
                    }
                    // A pane with no entry in model.tabs draws nothing.
                    else model.tabs[pane]?.let { RowsTab(model, work, screen, it, scope) }
                }
            } else {
                // Retrying from the page-level bars reloads the whole page through retryTaxesPage,
                // not just one pane.
                MessageBars(work, { scope.launch(immediate) { retryTaxesPage(model) } },
                    Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))
                // The spinner shows only while nothing has loaded and no refusal or problem is
                // shown, so it never sits beside an error.
                if (screen == null && work.refused == null && work.problem == null) Loading()
            }
        }
    }
}

/**
 * Slow-page progress: the stock linear progress bar plus a muted line with the
 * page's slow message.
 */
@Composable
internal fun SlowBar(work: PageWork, brand: Brand) {
    // An indeterminate bar above one line of muted small text.
    Column {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        // slow is read again here, so a null value draws an empty line rather than text.
        Text(
            work.slow ?: "",
            modifier = Modifier.padding(start = 16.dp, top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            color = brand.muted
        )
    }
}

/**
 * A centred 32dp spinner with the loading word 10dp below it, placed 48dp under the top edge.
 */
@Composable private fun Loading() {
    val b = LocalBrand.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(10.dp))
        Text(Words.t("tx_loading"), color = b.muted, style = MaterialTheme.typography.bodySmall)
    }
}


/**
 * Scrollable tabs for the screen's panes; picking a tab other than the shown one
 * reports its pane through [onShow].
 */
@Composable
private fun TaxTabs(screen: TaxesScreen, shown: String, onShow: (String) -> Unit) {
    val b = LocalBrand.current
    // indexOfFirst returns -1 when no tab has the shown pane; coerceAtLeast turns that into 0. For
    // example, a shown pane missing from tabs puts the row's indicator on the first tab.
    val selectedIndex = screen.tabs.indexOfFirst { it.pane == shown }.coerceAtLeast(0)
    PrimaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.padding(top = 4.dp).testTag("TaxesTabs"),
        containerColor = MaterialTheme.colorScheme.surface,
        edgePadding = 16.dp,
    ) {
        // The title key becomes the tab's accessibility description and the name key its visible
        // text, which is why the icon's own description is null.
        screen.tabs.forEach { tab: TaxTab ->
            val label = l(tab.titleKey)
            // A click on the tab already shown is ignored, so it never re-triggers
            // showTaxesPageTab.
            Tab(
                selected = tab.pane == shown,
                onClick = { if (tab.pane != shown) onShow(tab.pane) },
                text = { Text(l(tab.nameKey), maxLines = 1) },
                icon  = {
                    Icon(
                        tabIcon(tab.pane),
                        contentDescription = null,
                    )
                },
                modifier = Modifier.testTag("TaxesTab_${tab.pane}")
                    .semantics { contentDescription = label },
            )
        }
    }
}

// Tab with the tax rows: message bars, required-fields note, the rows list and the submit button.
@Composable
private fun RowsTab(model: TaxesModel, work: PageWork, screen: TaxesScreen, state: RowTabState, scope: CoroutineScope) {
    // A pane for one RowTabState: message bars with a retry, then either a spinner or the note, an
    // error banner, the rows list and the submit bar.
    val brand = LocalBrand.current
    val immediate = Dispatchers.Main.immediate
    // compact holds LocalTablet, so it is true on tablets and only then allows the dense spacing
    // below.
    val compact = LocalTablet.current
    // One remembered submit lambda is shared by the button and every row's keyboard action. It is
    // rebuilt only when scope, dispatcher, model or state change.
    val submit = remember(scope, immediate, model, state) { { launchSubmit(scope, immediate, model, state) } }
    Column(Modifier.fillMaxSize().imePadding()) {
        // The trailing Unit makes the lambda return Unit rather than the launched Job.
        val retry = remember(scope, immediate, model) { { scope.launch(immediate) { retryRowsTab(model) }; Unit } }
        MessageBars(work, retry, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))
        // Until the rows load, a spinner shows, but only when no problem is reported; otherwise
        // the message bars above stand alone.
        if (!state.loaded) {
            if (work.problem == null) {
                Loading()
            }
        } else {
            // The box is tagged with the pane key so each row pane can be told apart.
            Box(Modifier.weight(1f).fillMaxWidth().testTag("TaxRows_${state.pane}")) {
                Column(Modifier.padding(top = 12.dp)) {
                    FormNote(l("common_fields_required_message"), Modifier.padding(horizontal = 16.dp).testTag("TaxesRequired"))
                    // state.said is a list of messages. The banner appears only when it is
                    // non-empty and shows them one per line.
                    val rowError = state.said
                    Appearing(rowError.isNotEmpty()) {
                        InfoBar(
                            BarTone.Error,
                            l("common_correct_errors"),
                            Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                            detail = rowError.joinToString("\n"),
                            testTag = "TaxesTabErrors"
                        )
                    }
                    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                        // Tighter spacing on tablets wide enough for the row's fields
                        val dense = compact && maxWidth >= (if (state.fields.size > 4) 1400f else 760f).dp
                        LazyColumn(
                            Modifier.fillMaxSize().testTag("TaxRowsList"),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(if (dense) 8.dp else 12.dp)
                        ) {
                            // Keying on serial keeps each row's composed state with its row when
                            // rows are added or removed before it; the item gets its index and the
                            // whole list.
                            itemsIndexed(state.rows, key = { _, r -> r.serial }) { index, _ ->
                                RowsTabItem(dense, state.rows, state, screen, submit, index)
                            }
                        }
                    }
                    HorizontalDivider(color = brand.line)
                    // The weighted spacer pushes the submit button to the end of the bar.
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), Arrangement.Start, Alignment.Top) {
                        Spacer(Modifier.weight(1f))
                        // The button is off while state.submitting is true, so a second tap cannot
                        // start another submit during one that is running.
                        Button(
                            submit,
                            Modifier.testTag("TaxesSubmit"),
                            enabled = !state.submitting
                        ) {
                            ComposableSingletonsTaxesPageKt.`lambda$96648211`(this)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays one row out as a single line on a rounded surface, tinted by rowColor and tagged with the
 * row number.
 */
@Composable
internal fun InlineRow(state: RowTabState, row: TaxRowState, screen: TaxesScreen, submit: () -> Unit) {
    val brand = LocalBrand.current
    val rowColor = rowColor(row)
    Surface(modifier = Modifier.fillMaxWidth().testTag("TaxRow${row.number}"), shape = MaterialTheme.shapes.large, color = rowColor) {
        inlineRowContent(state, row, brand, screen, submit)
    }
}

/**
 * A field named tax_type becomes a choice over screen.taxTypes, and every other field becomes a
 * text box. Both write straight into row.values under the field's name and show row.fieldErrors
 * for that name.
 */
@Composable
private fun RowFieldBox(field: RowField, row: TaxRowState, screen: TaxesScreen, submit: () -> Unit, modifier: Modifier) {
    val testTag = "Tax_${field.name}_${row.number}"
    val error = row.fieldErrors[field.name]
    if (field.name == "tax_type") {
        FormChoice(
            label = l(field.placeholderKey),
            options = screen.taxTypes.map { Option(it.value, l(it.labelKey)) },
            selected = row.value(field.name),
            onSelected = { row.values[field.name] = it },
            modifier = modifier,
            error = error,
            testTag = testTag
        )
    } else {
        // Names ending in _sequence get a number keyboard. The keyboard's submit action calls the
        // tab's shared submit.
        FormText(
            label = l(field.placeholderKey),
            value = row.value(field.name),
            onValueChange = { row.values[field.name] = it },
            modifier = modifier,
            error = error,
            keyboardType = if (field.name.endsWith("_sequence")) KeyboardType.Number else KeyboardType.Text,
            onSubmit = submit,
            testTag = testTag
        )
    }
}

/**
 * Add and remove buttons for one row. Their descriptions carry the row number, so the buttons of
 * row 3 differ from those of row 4.
 */
@Composable
private fun RowButtons(state: RowTabState, row: TaxRowState) {
    val brand = LocalBrand.current
    val addLabel = l("rpos_catalogue_add_row") + " " + row.number
    val removeLabel = l("rpos_catalogue_remove_row") + " " + row.number
    // Adding inserts the new row directly after this one, not at the end.
    IconButton(
        onClick = { state.addAfter(row) },
        modifier = Modifier.testTag("TaxRowAdd${row.number}")
    ) { Icon(Icons.Filled.Add, contentDescription = addLabel) }
    // Removal is switched off when only one row is left, so these buttons cannot empty the tab.
    IconButton(
        onClick = { state.remove(row) },
        modifier = Modifier.testTag("TaxRowRemove${row.number}"),
        enabled = state.rows.size > 1
    ) { Icon(Icons.Filled.Remove, contentDescription = removeLabel) }
}

// Marked rows get a tinted error colour laid over the surface.
@Composable
private fun rowColor(row: TaxRowState): Color =
    if (row.marked) {
        // The error container colour at 55% alpha is composited over surface, which yields an
        // opaque tint that does not depend on what lies behind the Surface.
        MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.55f).compositeOver(MaterialTheme.colorScheme.surface)
    } else {
        MaterialTheme.colorScheme.surfaceContainerLow
    }

/**
 * One small error-coloured line per row-level message; an empty list draws nothing.
 */
@Composable
private fun RowErrors(row: TaxRowState, modifier: Modifier = Modifier) {
    val brand = LocalBrand.current
    row.rowErrors.forEach { error ->
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = modifier)
    }
}

/**
 * Submitting runs in the page's composition scope, so it is cancelled if the page leaves
 * composition.
 */
private fun launchSubmit(scope: CoroutineScope, dispatcher: MainCoroutineDispatcher, model: TaxesModel, state: RowTabState) {
    scope.launch(dispatcher) { submitRowsTab(model, state) }
}

/**
 * Draws the content of an inline row: a fixed 112dp label, the fields beside it, then the buttons
 * and the errors underneath.
 */
@Composable
private fun inlineRowContent(
    tab: RowTabState,
    state: TaxRowState,
    brand: Brand,
    screen: TaxesScreen,
    update: () -> Unit,
) {
    // The end padding is narrower than the start padding, so the icon buttons below sit close to
    // the edge.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
    ) {
        // The label's 18dp top padding lines its text up with the fields' inner text. The fields
        // share the remaining width by each field's weight.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The row's label and number, read only, shown for every tab.
            Text(
                l(tab.labelKey) + " " + state.number,
                style = MaterialTheme.typography.titleSmall,
                color = brand.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .width(112.dp)
                    .padding(top = 18.dp),
            )
            // Editable fields for the current tab, to the right of the number.
            tab.fields.forEach { field ->
                RowFieldBox(
                    field = field,
                    row = state,
                    screen = screen,
                    submit = update,
                    modifier = Modifier.weight(field.weight),
                )
            }
        }
        // The add and remove buttons sit on their own line under the fields.
        Row(modifier = Modifier.padding(top = 4.dp)) { RowButtons(tab, state) }
        // The 120dp indent is the 112dp label plus the 8dp gap, so the errors start under the
        // first field.
        RowErrors(state, Modifier.padding(start = 120.dp, bottom = 2.dp))
    }
}

/**
 * The stacked form of a row, with the same tint and test tag as InlineRow but the fields under the
 * title.
 */
@Composable
internal fun CardRow(
    tab: RowTabState,
    row: TaxRowState,
    screen: TaxesScreen,
    submit: () -> Unit,
) {
    val brand = LocalBrand.current
    val container = rowColor(row)
    Surface(
        shape = MaterialTheme.shapes.large,
        color = container,
        modifier = Modifier.fillMaxWidth().testTag("TaxRow${row.number}"),
    ) {
        CardRowContent(tab, row, brand, screen, submit)
    }
}

/** Content of one tax card row: its label and number, its buttons, its field boxes and its errors. */
@Composable
private fun CardRowContent(tab: RowTabState, row: TaxRowState, brand: Brand, screen: TaxesScreen, onClick: () -> Unit) {
    // Draws a card row: the title line with its buttons, then the fields, then the row's errors.
    Column(
        modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The title takes all width left over by the buttons and ends in an ellipsis when it does
        // not fit.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(l(tab.labelKey) + " " + row.number, color = brand.ink,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            RowButtons(tab, row)
        }
        Column(modifier = Modifier.padding(end = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // On tablets the fields go two per line; elsewhere each field takes the full width.
            if (LocalTablet.current) {
                // Two field boxes per line on tablets.
                tab.fields.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        pair.forEach { f -> RowFieldBox(f, row, screen, onClick, Modifier.weight(1f)) }
                        // A lone last field gets a spacer beside it, so it keeps half the width.
                        // For example, 5 fields give lines of 2, 2 and 1 plus a spacer.
                        if (pair.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            } else {
                tab.fields.forEach { f -> RowFieldBox(f, row, screen, onClick, Modifier.fillMaxWidth()) }
            }
            RowErrors(row)
        }
    }
}

/** The rate list as a [ListPage]: the rate columns, the search, paging, the delete action for ticked
 *  rows (asked for first) and the edit action on each row. */
@Composable
private fun RatesTab(model: TaxesModel, work: PageWork, screen: TaxesScreen, scope: CoroutineScope) {
    // Each callback below launches its helper on the immediate main dispatcher within the page
    // scope.
    val dispatcher = Dispatchers.Main.immediate
    // asking holds the pending question, and the ConfirmDialog in the panels shows it.
    val asking = rememberAsking()
    // model.list is copied field by field into a ListAnswer, and a null list gives a null answer.
    // Keyed on model.list, the copy is redone only when that value changes.
    val data = remember(model.list) { model.list?.let { l -> ListAnswer(l.rows, l.total, l.offset, l.limit,
        l.page, l.pages, l.pageLinks, l.pageSizes, l.sort, l.order, l.sorted, l.narrowed) } }

    // Delete on ticked rows asks first and only when some ids are ticked; rateDeleteConfirmed runs
    // only from the question's confirm action. Search text lives in model.typed, and a search is
    // launched only when ListPage reports one.
    ListPage(
        title = "", work = work, answer = data,
        key = { it.taxRateId }, rowTitle = RatesTabTitle,
        columns = remember(screen) { rateColumns(screen) },
        card = ComposableSingletonsTaxesPageKt.`lambda$1024260534`,
        onOpen = { row -> scope.launch(dispatcher) { rateRowSelected(model, row) } },
        onSort = { key -> scope.launch(dispatcher) { rateSortChanged(model, key) } },
        onPage = { p -> scope.launch(dispatcher) { ratePageChanged(model, p) } },
        onSize = { s -> scope.launch(dispatcher) { ratePageSizeChanged(model, s) } },
        onTryAgain = { scope.launch(dispatcher) { rateRefresh(model) } },
        onClear = { scope.launch(dispatcher) { rateClearFilters(model) } },
        texts = ListTexts(
            empty = l("taxes_no_taxes_to_display"),
            nothingMatches = l("rpos_table_nothing_matches"),
            loading = Words.t("tx_loading"),
            tickAll = Words.t("tx_tick_all"),
            emptyIcon = AppModules.iconOf("taxes")),
        search = ListSearch(l("common_search"), model.typed,
            onText = { model.typed = it },
            onSearch = { v -> scope.launch(dispatcher) { rateSearchChanged(model, v) } }),
        selection = model.selection,
        newButton = NewButton(l("taxes_new"), Icons.Filled.Add, "NewTaxRateButton") {
            // The new-rate button starts rateNew without asking first.
            scope.launch(dispatcher) { rateNew(model) } },
        ticked = listOf(TickedAction(l("common_delete"), Icons.Filled.Delete, "DeleteTaxRatesButton",
            danger = true) { ids ->
                if (ids.isNotEmpty()) asking.ask(Question(l("common_delete"),
                    l("taxes_confirm_delete"), l("common_delete"), Icons.Filled.Delete,
                    isDestructive = true) { scope.launch(dispatcher) { rateDeleteConfirmed(model, ids) } }) }),
        rowActions = listOf(RowAction(l("taxes_update"), Icons.Filled.Edit, "EditButton") { row ->
            scope.launch(dispatcher) { rateEdit(model, row) } }),
        highlight = model.highlight, onHighlighted = { model.highlight = null },
        panels = { ratesTabContent(model, asking, scope, dispatcher) },
    )
}

/**
 * Each helper below forwards one ListPage callback to its RatesTab suspend function with the same
 * arguments; the refresh helper goes to retryRatesTab.
 */
private suspend fun rateRowSelected(model: TaxesModel, row: TaxRateListRow) = RatesTabEditRowFromList(model, row)

private suspend fun rateSortChanged(model: TaxesModel, key: String) = RatesTabSort(model, key)

private suspend fun ratePageChanged(model: TaxesModel, page: Long) = RatesTabPage(model, page)

private suspend fun ratePageSizeChanged(model: TaxesModel, size: Long) = RatesTabPageSize(model, size)

private suspend fun rateRefresh(model: TaxesModel) = retryRatesTab(model)

private suspend fun rateClearFilters(model: TaxesModel) = RatesTabClear(model)

private suspend fun rateSearchChanged(model: TaxesModel, text: String) = RatesTabSearch(model, text)

private suspend fun rateNew(model: TaxesModel) = RatesTabEditNew(model)

/**
 * The ids are exactly those confirmed in the delete question.
 */
private suspend fun rateDeleteConfirmed(model: TaxesModel, ids: List<Long>) = RatesTabDelete(model, ids)

private suspend fun rateEdit(model: TaxesModel, row: TaxRateListRow) = RatesTabEditRow(model, row)

/**
 * The rates tab content: the editor panel when a rate is being edited, and the confirmation prompt.
 */
@Composable
private fun ratesTabContent(model: TaxesModel, asking: Asking, scope: CoroutineScope, main: MainCoroutineDispatcher) {
    // With no editor, only the confirmation dialog is composed.
    val editor = model.editor
    if (editor != null) {
        // The save callback is remembered per editor, so a different editor gets a new lambda that
        // saves that editor.
        val onSaveEditor: () -> Unit = remember(scope, main, model, editor) {
            { scope.launch(main) { RatesTabSaveRate(model, editor) } }
        }
        // remember(model) keeps the value returned by RatesTabClosePanel(model) as the close
        // callback until the model changes.
        val onCloseEditor: () -> Unit = remember(model) { RatesTabClosePanel(model) }
        // Whether the panel is open comes from model.panelOpen, apart from whether an editor
        // exists.
        TaxRateEditor(editor, model.panelOpen, onSaveEditor, onCloseEditor)
    }

    // The dialog is composed whether or not an editor is open, so the delete question can appear
    // at any time.
    ConfirmDialog(asking)
}

/** Human title for a rate row: code · category · jurisdiction (empty parts omitted). */
internal fun rateTitle(row: TaxRateListRow): String =
    listOf(row.taxCode, row.taxCategory, row.jurisdictionName)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")

/**
 * Column builder keyed by the server's tax-rates column keys: only the known keys are kept, in a fixed order;
 * labels and sortability come from [TaxesScreen.columns].
 */
private fun rateColumns(screen: TaxesScreen): List<TableColumn<TaxRateListRow>> {
    // This list both filters and orders the columns. Server columns tax_rate, tax_code and any
    // unlisted key become tax_code then tax_rate, and the unlisted key is dropped.
    val preferredOrder = listOf(
        "tax_code",
        "tax_code_name",
        "jurisdiction_name",
        "tax_category",
        "tax_rate",
        "rounding_code_name",
    )
    return screen.columns
        .filter { it.key in preferredOrder }
        .sortedBy { preferredOrder.indexOf(it.key) }
        .map { col ->
            val label = l(col.labelKey)
            // A column the screen marks as not sortable gets no sort key.
            val sortKey = if (col.sortable) col.key else null
            // Since the filter admits only the listed keys, the else branch is reached only by
            // rounding_code_name, whose text is the localized rounding key.
            when (col.key) {
                "tax_code" -> TableColumn(label, width = 150.dp, sortKey = sortKey, strong = true) { it.taxCode }
                "tax_code_name" -> TableColumn(label, width = 200.dp, sortKey = sortKey) { it.taxCodeName }
                "jurisdiction_name" -> TableColumn(label, width = null, sortKey = sortKey) { it.jurisdictionName }
                "tax_category" -> TableColumn(label, width = 200.dp, sortKey = sortKey) { it.taxCategory }
                "tax_rate" -> TableColumn(label, width = 110.dp, end = true, sortKey = sortKey) { it.taxRate }
                else -> TableColumn(label, 150.dp, false, sortKey, true, false, true, text = { l(it.roundingKey) })
            }
        }
}

/**
 * Draws a rate as a card: the code with category and jurisdiction below it on the left, and the
 * rate and rounding on the right.
 */
@Composable
internal fun RateCard(row: TaxRateListRow) {
    val brand = LocalBrand.current
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(row.taxCode, color = brand.ink, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleMedium)
            // Blank parts are dropped, and if both are blank the second line is left out entirely.
            val sub = listOf(row.taxCategory, row.jurisdictionName).filter { it.isNotBlank() }.joinToString(" · ")
            if (sub.isNotEmpty()) Text(sub, color = brand.muted, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // The rate is shown as stored with a percent sign appended; no formatting is applied.
            Text("${row.taxRate}%", color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(l(row.roundingKey), color = brand.muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
