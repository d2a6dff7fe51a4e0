@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package com.obrevik.posv3.ui.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.pulse
import com.obrevik.posv3.ui.rememberReduceMotion
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/**
 * Remembers one [ListSelection] for the page.
 */
@Composable
fun rememberListSelection(): ListSelection = remember { ListSelection() }

/**
 * A list page: heading, search, table or cards, paging and the optional extras around them.
 *
 * @see rememberListSelection
 */
@Composable
fun <T> ListPage(
    title: String,
    work: PageWork,
    answer: ListAnswer<T>?,
    key: (T) -> Long,
    rowTitle: (T) -> String,
    columns: List<TableColumn<T>>,
    card: @Composable (T) -> Unit,
    onOpen: (T) -> Unit,
    onSort: (String) -> Unit,
    onPage: (Long) -> Unit,
    onSize: (Long) -> Unit,
    onClear: () -> Unit,
    onTryAgain: () -> Unit,
    texts: ListTexts,
    search: ListSearch,
    selection: ListSelection,
    newButton: NewButton? = null,
    ticked: List<TickedAction> = emptyList(),
    rowActions: List<RowAction<T>> = emptyList(),
    dates: ListPicker? = null,
    filters: ListFilters? = null,
    branch: ListPicker? = null,
    status: ListStatus? = null,
    highlight: Long? = null,
    onHighlighted: () -> Unit = {},
    under: (@Composable () -> Unit)? = null,
    footer: TableFooter<T>? = null,
    after: (@Composable () -> Unit)? = null,
    notice: (@Composable () -> Unit)? = null,
    panels: @Composable () -> Unit = {},
) {
    val brand = LocalBrand.current
    // Passes the typed search text on once it has settled for 300 ms; the first value is skipped.
    val latest = rememberUpdatedState(search)
    // Keyed on Unit so the flow runs once; keying on search would restart it, resetting the 300 ms
    // wait and letting drop(1) swallow the next typed text.
    LaunchedEffect(Unit) {
        snapshotFlow { latest.value.text }.distinctUntilChanged().drop(1).debounce(300)
            .collect { word -> latest.value.onSearch(word) }
    }
    // Every new answer clears the ticked rows.
    LaunchedEffect(answer) { selection.clear() }
    val inShell = LocalInShell.current
    // The new button is offered only while the work has not been refused.
    val ready = newButton != null && work.refused == null
    // BoxWithConstraints supplies the maxWidth that fed is given below.
    BoxWithConstraints(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        // Inside the shell the page fills the space unpadded; alone it is capped with
        // capToBounds(brand) and padded 16 dp.
        val shape = if (inShell) Modifier.fillMaxSize() else Modifier.fillMaxSize().capToBounds(brand)
        Column(shape.padding(if (inShell) 0.dp else 16.dp)) {
            // The date picker sits in the heading only outside the shell.
            TabHeading(title, work, newButton = newButton.takeIf { ready }, leading = if (inShell) null else dates)
            // A refused page gets no answer, selection, ticked or row actions.
            if (work.refused != null) MessageBars(work, onTryAgain, Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp))
            else fed(work, answer, key, rowTitle, columns, card, onOpen, onSort, onPage, onSize, onClear, onTryAgain, texts, search, selection, ticked, rowActions, filters, branch, status, highlight, onHighlighted, footer, notice, panels, this@BoxWithConstraints.maxWidth,
                dates.takeIf { inShell }, under, newButton)
        }
        // Drawn after the column inside the box, so it lies on top of it.
        after?.invoke()
    }
}

/**
 * The page below its heading once the work is not refused: message bars, the notice, the toolbar and
 * the table (tablet) or the cards (phone), then the page's panels. [dates] is given only inside the
 * shell, where the heading does not hold it.
 */
@Composable
private fun <T> ColumnScope.fed(
    work: PageWork, answer: ListAnswer<T>?, key: (T) -> Long, rowTitle: (T) -> String,
    columns: List<TableColumn<T>>, card: @Composable (T) -> Unit, onOpen: (T) -> Unit,
    onSort: (String) -> Unit, onPage: (Long) -> Unit, onSize: (Long) -> Unit, onClear: () -> Unit,
    onTryAgain: () -> Unit, texts: ListTexts, search: ListSearch, selection: ListSelection,
    ticked: List<TickedAction>, rowActions: List<RowAction<T>>, filters: ListFilters?, branch: ListPicker?,
    status: ListStatus?, highlight: Long?, onHighlighted: () -> Unit, footer: TableFooter<T>?,
    notice: (@Composable () -> Unit)?, panels: @Composable () -> Unit, maxWidth: Dp,
    dates: ListPicker?, under: (@Composable () -> Unit)?, newButton: NewButton?,
) {
    val brand = LocalBrand.current
    // Both checks are inclusive, so a width exactly at tabletFrom already counts as tablet.
    // maxWidth is the incoming layout constraint rather than the screen size, so both flags follow
    // the space this page is given and update when that changes.
    val isTablet = maxWidth >= tabletFrom
    // This is checked on its own rather than derived from isTablet, so the two flags can differ.
    val isWideTable = maxWidth >= WideTableFrom
    // Rows can be ticked only when there is something to do with the ticked rows.
    val ticks = ticked.isNotEmpty()
    // Nested composables that aren't passed isTablet read this same value through localTablet, so
    // both routes stay in agreement.
    CompositionLocalProvider(localTablet provides isTablet) {
        MessageBars(work, onTryAgain, Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp))
        notice?.let {
            Box(Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp)) { it() }
        }
        if (isTablet) {
            TabletToolbar(texts, search, selection, ticked, dates, filters, branch, status)
            Surface(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                ListTable(
                    columns, isWideTable, answer, rowActions, selection, key, texts, onSort, ticks, footer, under,
                    brand, onPage, onSize, newButton, onClear, onOpen, rowTitle, highlight, onHighlighted,
                )
            }
        } else {
            PhoneToolbar(selection, answer?.rows.orEmpty(), key, texts, ticked, brand, status, search, dates, filters, branch)
            // The weight gives the cards whatever height the toolbar leaves, so the toolbar
            // stays fixed while the cards scroll.
            Box(Modifier.weight(1f)) {
                Body(bodyState(answer), answer, texts, brand, newButton, onClear) { a ->
                    Cards(
                        a.rows, a, texts, key, rowTitle, card, rowActions, selection, onOpen, highlight,
                        onHighlighted, under ?: {}, onPage, onSize, ticks = ticks,
                    )
                }
            }
        }
    }
    panels()
}

/**
 * The page's heading: the slow-work notice, the [title], the [leading] picker and the [newButton].
 * The "PageTitle" tag sits on the title text.
 */
@Composable
private fun TabHeading(title: String, work: PageWork, newButton: NewButton?, leading: ListPicker?) {
    val brand = LocalBrand.current
    // Text needs a non-null string, so the empty fallback only covers the case where slow is
    // null.
    Appearing(work.slow != null) {
        Column {
            LinearProgressIndicator(Modifier.fillMaxWidth())
            Text(
                text = work.slow ?: "",
                modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // With no title, no picker and no button the heading takes no room.
    if (title.isEmpty() && leading == null && newButton == null) return
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f).testTag("PageTitle"),
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.titleLarge,
        )
        leading?.let { PickerButton(it) }
        newButton?.let {
            Button(onClick = it.onClick, modifier = Modifier.testTag(it.tag)) { ButtonWords(it.icon, it.name) }
        }
    }
}

/** Centres the page on its [Brand.page] background and keeps it no wider than [WideTableFrom]. */
private fun Modifier.capToBounds(brand: Brand): Modifier =
    background(brand.page).wrapContentWidth(Alignment.CenterHorizontally).widthIn(max = WideTableFrom)

/** Which of [Body]'s states [answer] is in: 0 loading, 1 empty, 2 nothing matches, 3 rows. */
private fun <T> bodyState(answer: ListAnswer<T>?): Int =
    when {
        // A null answer shows the loading body.
        answer == null -> 0
        // The narrowed check must come before the plain zero-total check, or an empty filter
        // result would show the generic empty body.
        answer.total == 0L && answer.narrowed -> 2
        answer.total == 0L -> 1
        else -> 3
    }

// Phone toolbar: switches between the selection bar (while selecting) and the search/filter row.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> PhoneToolbar(
	selection: ListSelection,
	items: List<T>,
	selectionKey: (T) -> Long,
	texts: ListTexts,
	tickedActions: List<TickedAction>,
	brand: Brand,
	status: ListStatus?,
	search: ListSearch,
	picker: ListPicker?,
	filters: ListFilters?,
	statusPicker: ListPicker?,
) {
	var editing by remember { mutableStateOf(false) }
	// Keyed on selecting, so the two bars animate when switching between them.
	AnimatedContent(targetState = selection.selecting) { selecting ->
		if (selecting) {
			Surface(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 12.dp),
				shape = MaterialTheme.shapes.medium,
				color = MaterialTheme.colorScheme.secondaryContainer) {
				Column(Modifier.padding(horizontal = 4.dp, vertical = 4.dp)) {
					Row(verticalAlignment = Alignment.CenterVertically) {
						IconButton(
							onClick = { selection.clear() }, modifier = Modifier.testTag("SelectDone")) {
							Text(Words.t("list_select_done"), fontWeight = FontWeight.SemiBold)
						}
						val count = selection.ticked.size
						// The zero check comes first, so an empty list with nothing ticked shows
						// Off rather than On.
						val state = when {
							count == 0 -> ToggleableState.Off
							count == items.size -> ToggleableState.On
							else -> ToggleableState.Indeterminate
						}
						// When every row is already ticked, this unticks exactly the keys of the
						// current items. Otherwise it adds every item's key to the ticked set.
						val tickAll: () -> Unit = {
							val all = items.map(selectionKey)
							if (count == items.size) selection.ticked.removeAll(
								all.toSet()) else selection.ticked.addAll(all)
						}
						TriStateCheckbox(state, tickAll, modifier = Modifier.testTag("TickAll")
						.semantics { contentDescription = texts.tickAll })
						Text(
							Words.t("list_ticked", count),
							modifier = Modifier.padding(start = 4.dp).testTag("TickedCount"),
							color = MaterialTheme.colorScheme.onSecondaryContainer,
							fontWeight = FontWeight.SemiBold)
					}
					FlowRow(modifier = Modifier.padding(
						start = 8.dp, end = 8.dp, bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(
						8.dp)) {
						tickedActions.forEach { act ->
							val enabled = act.enabled(selection.ticked.toList())
							val color = if (act.danger) ButtonDefaults.textButtonColors(
								contentColor = brand.danger) else ButtonDefaults.textButtonColors()
							TextButton(
								onClick = { act.onClick(selection.ticked.toList()) }, modifier = Modifier.testTag(
								act.tag), enabled = enabled, colors = color) { ButtonWords(act.icon, act.name) }
						}
					}
				}
			}
		} else Column {
			Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 4.dp),
				verticalAlignment = Alignment.CenterVertically) {
				SearchField(search, Modifier.weight(1f))
				// && binds tighter than ||, so the filter button shows whenever there is a picker
				// or filters. The status picker alone counts only when it has more than one
				// option.
				if (picker != null || filters != null || statusPicker != null && statusPicker.options.size > 1) {
					// Badge count is the chosen filters plus one if the picker narrows. For
					// example, 2 chosen filters and a narrowing picker give 3. At 0 the badge is
					// hidden.
					val n = (filters?.chosen?.size ?: 0) + if (picker?.narrows
						== true) 1 else 0
					IconButton(onClick = { editing = true }, modifier = Modifier.testTag(
						"FiltersSheetButton")) {
						BadgedBox(badge = {
							if (n > 0) Badge {
								Text(n.toString())
							}
						}) { Icon(Icons.Filled.FilterList, contentDescription = texts.filters) }
					}
				}
				// Select is shown only when there are ticked actions; with none, the selection
				// bar's action row would be empty.
				if (tickedActions.isNotEmpty()) IconButton(
					onClick = { selection.selecting = true }, modifier = Modifier.testTag(
					"SelectButton")) { Icon(Icons.Filled.Checklist, Words.t("list_select")) }
			}
			if (status != null) StatusChips(status, Modifier.fillMaxWidth().padding(start = 12.dp,
				end = 12.dp, top = 6.dp))
		}
	}
	// Outside AnimatedContent, so switching between the two bars does not remove an open sheet.
	if (editing) FiltersSheet(texts, picker, filters, statusPicker) { editing = false }
}

// Table section of the list page: head, animated body rows, optional footer, extra content and pager.
@Composable
private fun <T> ListTable(
    columns: List<TableColumn<T>>,
    wide: Boolean,
    answer: ListAnswer<T>?,
    actions: List<RowAction<T>>,
    selection: ListSelection,
    key: (T) -> Long,
    texts: ListTexts,
    onSort: (String) -> Unit,
    ticks: Boolean,
    footer: TableFooter<T>?,
    extra: (@Composable () -> Unit)?,
    brand: Brand,
    onPage: (Long) -> Unit,
    onPageSize: (Long) -> Unit,
    button: NewButton?,
    onClear: () -> Unit,
    onOpen: (T) -> Unit,
    rowTitle: (T) -> String,
    highlightId: Long?,
    onHighlighted: () -> Unit,
) {
    Column {
        TableHead(columns, wide, answer, actions.size, selection, key, texts, onSort, ticks)
        // Weight 1 gives the body all height left over, so the head, footer and pager stay at
        // their natural size around it.
        Box(Modifier.weight(1f)) {
            Body(bodyState(answer), answer, texts, brand, button, onClear) { a ->
                TableRows(
                    a.rows,
                    key,
                    selection,
                    ticks,
                    onOpen,
                    rowTitle,
                    brand,
                    columns,
                    actions,
                    wide,
                    highlightId,
                    onHighlighted,
                )
            }
        }
        // The footer is left out while loading or when the page has no rows.
        if (footer != null && answer != null && answer.rows.isNotEmpty()) {
            TableFoot(columns, wide, actions.size, footer, ticks)
        }
        extra?.invoke()
        // The pager appears only once an answer with at least one row in total exists.
        if (answer != null && answer.total > 0L) {
            HorizontalDivider(color = brand.line)
            Pager(answer, texts, true, onPage, onPageSize)
        }
    }
}

/**
 * The table's rows, one [TableRowItem] each; a [highlight]ed row is scrolled to and pulsed once, then
 * reported with [onHighlighted].
 */
@Composable
private fun <T> TableRows(
    rows: List<T>, key: (T) -> Long, selection: ListSelection, ticks: Boolean, onOpen: (T) -> Unit,
    rowTitle: (T) -> String, brand: Brand, columns: List<TableColumn<T>>, actions: List<RowAction<T>>,
    wide: Boolean, highlight: Long?, onHighlighted: () -> Unit,
) {
    val listState = rememberLazyListState()
    // 1f is the resting scale between pulses.
    val pulse = remember { Animatable(1f) }
    val pulsing = remember { mutableStateOf<Long?>(null) }
    LaunchedEffect(highlight, rows) {
        val index = rows.indexOfFirst { highlight != null && key(it) == highlight }
        if (highlight != null && index >= 0) { listState.animateScrollToItem(index); pulsing.value = highlight; pulse.pulse(); pulsing.value = null; onHighlighted() }
    }
    // TableRowItem works on erased rows; every list and callback below is of this page's T.
    @Suppress("UNCHECKED_CAST")
    val item = TableRowItem(
        rows as List<Any>, key as (Any) -> Long, selection, pulse, pulsing, ticks, onOpen as (Any) -> Unit,
        rowTitle as (Any) -> String, brand, columns as List<TableColumn<Any>>, actions as List<RowAction<Any>>, wide,
    )
    LazyColumn(Modifier.fillMaxSize().testTag("ListRows"), listState) {
        items(rows.size, key = { key(rows[it]) }) { i -> with(item) { invoke(i) } }
    }
}

// Animated body of the list page. The state is 0 while loading, 1 when the list is
// empty, 2 when nothing matches the filter, anything else shows the answer.
@Composable
private fun <T> Body(
    state: Int,
    answer: ListAnswer<T>?,
    texts: ListTexts,
    brand: Brand,
    button: NewButton?,
    onShowEverything: () -> Unit,
    answerContent: @Composable (ListAnswer<T>) -> Unit,
) {
    // The branches switch on which, the state each content was built for, not on state. This way
    // the outgoing layout keeps drawing its own branch while it animates out. Any state above 2
    // with a null answer draws nothing.
    AnimatedContent(targetState = state) { which ->
        when (which) {

            0 -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(Modifier.size(32.dp))
                Spacer(Modifier.height(10.dp))
                Text(texts.loading, color = brand.muted,
                    style = MaterialTheme.typography.bodySmall)
            }

            1, 2 -> {
                // States 1 and 2 share one layout and differ only in icon, text and action.
                val filtered = which == 2
                // With a filter active the icon is always SearchOff. Otherwise it falls back from
                // the text's own empty icon to the button's icon, then to Add.
                val i = if (filtered) Icons.Filled.SearchOff
                        else texts.emptyIcon ?: button?.icon ?: Icons.Filled.Add
                Column(
                    Modifier.fillMaxSize().padding(24.dp).testTag("ListEmpty"),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally)
                {
                    // The icon has no content description because the text below carries the
                    // message.
                    Icon(i, null, Modifier.size(40.dp), tint = brand.muted)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        if (filtered) texts.nothingMatches else texts.empty,
                        color = brand.ink,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.testTag("ListEmptyText")
                    )
                    Spacer(Modifier.height(12.dp))
                    // A filtered empty list offers a reset that calls onShowEverything instead of
                    // the new-item button. An unfiltered empty list with no button shows text
                    // only.
                    if (filtered) {
                        FilledTonalButton(onClick = onShowEverything,
                            modifier = Modifier.testTag("ShowEverything")) {
                            ButtonWords(Icons.Filled.FilterAltOff, texts.showEverything) }
                    } else button?.let {
                        FilledTonalButton(onClick = button.onClick,
                            modifier = Modifier.testTag("Empty${button.tag}"))
                        { ButtonWords(button.icon, button.name) }
                    }

                }
            }

            else -> answer?.let { answerContent(it) }
        }
    }
}

// The toolbar: the search field is given a FIXED width, and everything else (status chip,
// ticked actions, date and branch pickers, filters button) lives in one horizontally-scrolling
// Row inside a weight(1), so the toolbar stays one row tall.
@Composable
internal fun TabletToolbar(
    texts: ListTexts,
    search: ListSearch,
    selection: ListSelection,
    ticked: List<TickedAction>,
    dates: ListPicker?,
    filters: ListFilters?,
    branch: ListPicker?,
    status: ListStatus?,
) {
    val brand = LocalBrand.current
    // One row: the scrollable button strip takes the spare width; the search field keeps
    // a FIXED width and is never squeezed.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 8.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes this strip measure after the spacer and search field, so it only gets
        // the leftover width; horizontalScroll lets extra buttons scroll instead of wrapping or
        // squeezing the field.
        Row(
            Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Call order sets the left-to-right order of the buttons.
            status?.let { StatusChip(it) }
            ticked.forEach { a ->
                val enabled = a.enabled(selection.ticked.toList())
                TextButton(
                    onClick = { a.onClick(selection.ticked.toList()) },
                    modifier = Modifier.testTag(a.tag),
                    enabled = enabled,
                    colors = if (a.danger)
                        ButtonDefaults.textButtonColors(contentColor = brand.danger)
                    else ButtonDefaults.textButtonColors(),
                ) { ButtonWords(a.icon, a.name) }
            }
            dates?.let { PickerButton(it) }
            // A single "Filters" entry; the filter controls are not inline here.
            filters?.let { FiltersButton(it) }
            // The branch picker needs at least two options to mean anything.
            branch?.takeIf { it.options.size > 1 }?.let { PickerButton(it) }
        }
        Spacer(Modifier.width(12.dp))
        // The fixed parts take 340dp (12 + 16 padding, 12 spacer, 300 field), so a 1000dp toolbar
        // leaves 660dp for the strip.
        SearchField(search, Modifier.width(300.dp))
    }
}

// Search box of the list page: a text field with a search action, a clear button and an
// optional camera scan button.
@Composable
internal fun SearchField(search: ListSearch, modifier: Modifier) {
    // When the camera option is off, availability is never checked and the scan button never
    // appears.
    val cameraAvailable = if (search.camera) rememberCameraAvailable() else false
    TextField(
        value = search.text, onValueChange = search.onText, modifier = modifier.testTag("SearchBox")
            .semantics { contentDescription = search.label },
        placeholder = { Text(search.label, maxLines = 1) },
        leadingIcon = { Icon(Icons.Outlined.Search, null) },
        // The clear button and the camera scan affordance share one trailing slot.
        trailingIcon = if (search.text.isEmpty() && !cameraAvailable) {
            // With no text and no camera there is nothing to show, so the slot is left empty
            // rather than holding an empty row.
            null
        } else {
            {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Clearing also runs an empty search so the results drop the old filter
                    // instead of staying filtered by the text that was removed. The lambda is
                    // remembered per search object, so it is rebuilt only when that object
                    // changes.
                    if (search.text.isNotEmpty()) IconButton(onClick = remember(search) {
                        {
                            search.onText("")
                            search.onSearch("")
                        }
                    }) { Icon(Icons.Outlined.Close, null) }
                    // A scanned code fills the box and runs the search.
                    if (cameraAvailable) CameraScanButton(
                        tag = "SearchBoxCamera",
                        onCode = remember(
                            search
                        ) { {
                            // The scanned code replaces any typed text instead of being appended
                            // to it.
                            search.onText(it)
                            search.onSearch(it)
                        } })
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { search.onSearch(search.text) }),
        singleLine = true,
        shape = CircleShape,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}

// Filter chip that shows the chosen status label and opens a dropdown menu
// of the status options.
@Composable
fun StatusChip(status: ListStatus, modifier: Modifier = Modifier) {
    var open by remember { mutableStateOf(false) }
    // Falls back to the first option's label when the chosen value matches no option. Options must
    // not be empty, since first() throws on an empty list.
    val currentLabel = status.options.firstOrNull { it.value == status.chosen }?.label ?: status.options.first().label
    // Highlighting compares against the first entry of ListStatus.STATUSES, not against
    // status.options, so the two lists need the same first value for the chip to look unselected
    // by default.
    val active = status.chosen != ListStatus.STATUSES.first()
    Box(modifier, contentAlignment = Alignment.TopStart) {
        FilterChip(
            selected = active,
            onClick = { open = true },
            label = { Text(currentLabel, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            modifier = Modifier
                .testTag("${status.tag}Chip")
                .semantics(mergeDescendants = false) {
                    // Reads as "label: value", so a screen reader announces both the filter and
                    // its current choice.
                    contentDescription = "${status.label}: $currentLabel"
                },
            leadingIcon = {
                Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(AssistChipDefaults.IconSize))
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null, modifier = Modifier.size(AssistChipDefaults.IconSize))
            },
        )
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Picking the option that is already chosen only closes the menu and never calls
            // onChoose.
            status.options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            option.label,
                            fontWeight = if (option.value == status.chosen) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        open = false
                        if (option.value != status.chosen) status.onChoose(option.value)
                    },
                    modifier = Modifier.testTag("${status.tag}_${option.value}"),
                    leadingIcon = {
                        if (option.value == status.chosen) {
                            Icon(
                                Icons.Filled.Check,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                            )
                        } else {
                            // Same 18dp width as the check icon, so every label lines up with the
                            // checked row.
                            Spacer(Modifier.size(18.dp))
                        }
                    },
                )
            }
        }
    }
}

/**
 * One chip per option. The chip whose value equals status.chosen shows a check, and the row
 * scrolls sideways instead of wrapping.
 */
@Composable
fun StatusChips(status: ListStatus, modifier: Modifier = Modifier) {
    Row(
        modifier
            .horizontalScroll(rememberScrollState())
            .semantics { contentDescription = status.label }
            .testTag("${status.tag}Chips"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        status.options.forEach { option ->
            val selected = option.value == status.chosen
            FilterChip(
                selected = selected,
                onClick = {
                    // Re-choosing the current option does nothing
                    if (!selected) status.onChoose(option.value)
                },
                label = { Text(option.label, maxLines = 1) },
                modifier = Modifier.testTag("${status.tag}_${option.value}"),
                leadingIcon = if (selected) {
                    { Text("✓") }
                } else {
                    null
                }
            )
        }
    }
}

// Summary of the chosen filters: the none text, the single label, or the first label plus a count of the rest.
internal fun filtersText(filters: ListFilters): String {
    // Labels follow options order, not chosen order, and chosen values with no matching option are
    // dropped; options a, b, c with chosen {c, a} give "A +1".
    val labels = filters.options.filter { it.value in filters.chosen }.map { it.label }
    return when {
        // Also reached when chosen matches no option.
        labels.isEmpty() -> filters.noneText
        labels.size == 1 -> labels.first()
        else -> "${labels[0]} +${labels.size - 1}"
    }
}

// Filter chip that opens a dropdown of checkable filter options; picking one toggles it in the chosen set.
@Composable
internal fun FiltersButton(filters: ListFilters) {
    var open by remember { mutableStateOf(false) }
    // Wrapping the chip and menu in one Box makes the dropdown open anchored to the chip.
    Box {
        FilterChip(
            selected = filters.chosen.isNotEmpty(),
            onClick = { open = true },
            label = {
                Text(
                    filtersText(filters),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            modifier = Modifier
                .testTag(filters.tag)
                .semantics { contentDescription = filters.label },
            leadingIcon = { Icon(Icons.Default.List, contentDescription = null) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
        )
        // Dismissing by tapping outside only closes the menu and leaves the chosen filters
        // unchanged.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false }
        ) {
            // Each pick closes the menu, so only one option toggles per opening. `checked` is read
            // at composition, and the click flips that value: remove it if chosen, add it
            // otherwise.
            filters.options.forEach { option ->
                val checked = option.value in filters.chosen
                // Options that share a value also share the test tag and the checked state.
                DropdownMenuItem(
                    text = { Text(option.label) },
                    leadingIcon = { Checkbox(checked = checked, onCheckedChange = null) },
                    modifier = Modifier.testTag("Filter_${option.value}"),
                    onClick = {
                        open = false
                        filters.onChange(
                            if (checked) filters.chosen - option.value
                            else filters.chosen + option.value
                        )
                    }
                )
            }
        }
    }
}

/** A tap on a sortable column's title asks for the rows ordered by its sort key. */
private fun <T> sortClick(onSort: (String) -> Unit, col: TableColumn<T>) {
    col.sortKey?.let(onSort)
}

// The table header: the tick-all checkbox, the sortable column titles and the space for row actions.
@Composable
internal fun <T> TableHead(
    columns: List<TableColumn<T>>,
    wide: Boolean,
    answer: ListAnswer<T>?,
    actions: Int,
    selection: ListSelection,
    key: (T) -> Long,
    texts: ListTexts,
    onSort: (String) -> Unit,
    ticks: Boolean = true,
) {
    val brand = LocalBrand.current
    // A missing answer counts as no rows, which leaves the tick-all box disabled.
    val rows = answer?.rows ?: emptyList()
    val ticked = selection.ticked.size
    Row(
        Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (ticks) {
            Box(Modifier.width(44.dp), contentAlignment = Alignment.Center) {
                TriStateCheckbox(
                    state = when {
                        // Zero is checked before the full-page case, so an empty page shows Off
                        // rather than On.
                        ticked == 0 -> ToggleableState.Off
                        // On only when the ticked count equals the rows on this page; any other
                        // non-zero count shows Indeterminate.
                        ticked == rows.size -> ToggleableState.On
                        else -> ToggleableState.Indeterminate
                    },
                    onClick = { toggleAllTicked(ticked, rows, selection, key) },
                    enabled = rows.isNotEmpty(),
                    // Tagged for tests and named for accessibility.
                    modifier = Modifier.testTag("TickAll").semantics { contentDescription = texts.tickAll },
                )
            }
        } else {
            // No checkbox column here, so give the header a small fixed inset in place of it.
            Spacer(Modifier.width(8.dp))
        }
        // Wide-only columns drop out on narrow layouts, so weighted columns share the width that
        // is left.
        columns.filter { wide || !it.wideOnly }.forEach { col ->
            val w = col.width?.let { Modifier.width(it) } ?: Modifier.weight(1f)
            // A column is highlighted only when it can sort, an answer exists, that answer is
            // sorted, and its sort key matches this column.
            val active = col.sortKey != null && answer != null && answer.sorted &&
                answer.sort == col.sortKey
            Box(w.padding(horizontal = 4.dp), contentAlignment = if (col.end) Alignment.CenterEnd else Alignment.CenterStart) {
                // Only columns with a sort key get a click target and a test tag named after that
                // key.
                val base = if (col.sortKey != null) {
                    Modifier.clickable(role = Role.Button) { sortClick(onSort, col) }
                        .testTag("Sort_${col.sortKey}")
                } else Modifier
                Row(base.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        col.title,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = if (active) brand.ink else brand.soft,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Any order other than "desc" shows the up arrow.
                    if (active) {
                        Icon(
                            if (answer?.order == "desc") Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward,
                            contentDescription = null,
                            Modifier.padding(start = 2.dp).size(14.dp),
                            tint = brand.ink,
                        )
                    }
                }
            }
        }
        // Reserves the row-action width so the titles keep the same share of width as the cells;
        // no space is reserved when there are no actions.
        if (actions > 0) Spacer(Modifier.width(actionsWidth(actions)))
    }
    HorizontalDivider(color = brand.line)
}

/**
 * A read-only total line under the rows. The cell under an [end] column lines up with the value it
 * totals; the leftover actions column stays blank.
 */
@Composable
internal fun <T> TableFoot(
    columns: List<TableColumn<T>>,
    wide: Boolean,
    actions: Int,
    footer: TableFooter<T>,
    ticks: Boolean = true,
) {
    val brand = LocalBrand.current
    HorizontalDivider(color = brand.line)
    Row(
        Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = 8.dp)
            .testTag(footer.tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading space stands in for the tick column (44dp) or the plain row inset (8dp), so
        // the first total starts where the row cells start.
        Spacer(Modifier.width(if (ticks) 44.dp else 8.dp))
        // Uses the same filter as the rows: on a narrow layout the wideOnly columns drop out here
        // too, or every later total would sit under the wrong column.
        columns.filter { wide || !it.wideOnly }.forEach { c ->
            val m = if (c.width != null) Modifier.width(c.width) else Modifier.weight(1f)
            // A null cell shows blank but still takes the column's width, so the next cells stay
            // aligned.
            Text(
                footer.cell(c).orEmpty(), m.padding(horizontal = 4.dp),
                color = brand.ink, fontWeight = FontWeight.SemiBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = if (c.end) TextAlign.End else TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Keeps the actions column's width empty; with no actions nothing is reserved.
        if (actions > 0) Spacer(Modifier.width(actionsWidth(actions)))
    }
}

/**
 * Clears the selection when every one of [rows] is already ticked ([tickedCount] equals the
 * row count and is non-zero); otherwise replaces the selection with the ids of all [rows].
 */
internal fun <T> toggleAllTicked(tickedCount: Int, rows: List<T>, selection: ListSelection, idOf: (T) -> Long) {
    // The choice rests on counts alone, so tickedCount must count only ticks among these rows.
    // With no rows, either branch leaves the selection empty.
    if (tickedCount == rows.size && tickedCount > 0) {
        selection.ticked.clear()
    } else {
        // Clearing first drops ticks for ids outside rows, so the selection ends holding exactly
        // the visible rows' ids.
        selection.ticked.clear()
        selection.ticked.addAll(rows.map(idOf))
    }
}

/** Bottom sheet holding the list page's filters; opens fully expanded. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FiltersSheet(
    texts: ListTexts,
    dates: ListPicker?,
    filters: ListFilters?,
    branch: ListPicker?,
    onDismiss: () -> Unit,
) {
    val brand = LocalBrand.current
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        FiltersSheetContent(texts, brand, onDismiss, dates, filters, branch)
    }
}

// Content of the filters bottom sheet: a header with a done button, then a titled section
// for each picker and for the filter set, each with its option rows.
@Composable
internal fun ColumnScope.FiltersSheetContent(
    texts: ListTexts,
    brand: Brand,
    onDone: () -> Unit,
    picker: ListPicker?,
    filters: ListFilters?,
    secondaryPicker: ListPicker?,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .testTag("FiltersSheet"),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 16.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                texts.filters,
                modifier = Modifier.weight(1f),
                color = brand.ink,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Button(
                onClick = onDone,
                modifier = Modifier.testTag("FiltersDone"),
            ) {
                Text("Done")
            }
        }
        // Only the sections scroll; the header with Done stays fixed above them.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 12.dp)) {
            val sectionTitle: @Composable (String) -> Unit = { title ->
                Text(
                    title,
                    modifier = Modifier.padding(start = 24.dp, top = 12.dp, bottom = 2.dp),
                    color = brand.muted,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            val pickerSection: @Composable (ListPicker) -> Unit = { p ->
                sectionTitle(p.label)
                for (o in p.options) {
                    // Selection is by value equality with p.chosen. If chosen matches no option,
                    // no row is marked, and options sharing a value are all marked.
                    val selected = o.value == p.chosen
                    val rowLabel = o.label
                    // The row's toggle ignores the new state and always calls onChoose with this
                    // option's value. Tapping the row that is already selected sends that same
                    // value again.
                    ListItem(
                        headlineContent = { Text(rowLabel, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal) },
                        modifier =
                            Modifier
                                .toggleable(
                                    value = selected,
                                    role = Role.RadioButton,
                                    onValueChange = { p.onChoose(o.value) },
                                ).padding(start = 8.dp)
                                .testTag("${p.tag}_${o.value}"),
                        leadingContent = { RadioButton(selected = selected, onClick = null) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
            }
            // A null picker or filter set omits its section, title included.
            picker?.let { pickerSection(it) }
            filters?.let { f ->
                sectionTitle(f.label)
                for (o in f.options) {
                    val checked = o.value in f.chosen
                    val rowLabel = o.label
                    // The whole row is the toggle target, and the Checkbox gets a null handler so
                    // it adds no second click target. Each change passes a new collection to
                    // onChange, with this value added or removed, rather than changing f.chosen
                    // itself.
                    ListItem(
                        headlineContent = { Text(rowLabel) },
                        modifier =
                            Modifier
                                .toggleable(
                                    value = checked,
                                    role = Role.Checkbox,
                                    onValueChange = { c -> f.onChange(if (c) f.chosen + o.value else f.chosen - o.value) },
                                ).padding(start = 8.dp)
                                .testTag("Filter_${o.value}"),
                        leadingContent = { Checkbox(checked = checked, onCheckedChange = null) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
            }
            // The secondary picker appears only with two or more options. With one or none there
            // is nothing to choose, so its section is left out entirely.
            secondaryPicker?.takeIf { it.options.size > 1 }?.let { pickerSection(it) }
        }
    }
}

/** Card feed with a highlight pulse and a detail sheet for the chosen row. */
@Composable
internal fun <T> Cards(
    rows: List<T>, answer: ListAnswer<T>, texts: ListTexts,
    key: (T) -> Long, rowTitle: (T) -> String, card: @Composable (T) -> Unit,
    actions: List<RowAction<T>>, selection: ListSelection,
    onOpen: (T) -> Unit, highlight: Long?, onHighlighted: () -> Unit, under: @Composable () -> Unit,
    onPage: (Long) -> Unit, onSize: (Long) -> Unit, after: (@Composable () -> Unit)? = null, fab: Boolean = false,
    ticks: Boolean = true,
) {
    val brand = LocalBrand.current
    val listState = rememberLazyListState()
    // 1f is the resting scale between pulses.
    val pulseAnim = remember { Animatable(1f) }
    // Id of the highlighted row while its pulse runs; cleared when the pulse ends.
    val pulsingState = remember { mutableStateOf<Long?>(null) }
    var pulsing by pulsingState
    // The row whose detail sheet is open, or null.
    val sheetRowState = remember { mutableStateOf<T?>(null) }
    var sheetRow by sheetRowState
    // Scrolls to the highlighted row, pulses it, then reports it handled.
    LaunchedEffect(highlight, rows) {
        // This is -1 when highlight is null or matches no key, so the next check covers both
        // cases.
        val index = rows.indexOfFirst { highlight != null && key(it) == highlight }
        // Scroll first so the row is on screen before it pulses; onHighlighted runs only once the
        // row has pulsed, as clearing the highlight restarts this effect. If highlight is not among
        // the rows, nothing happens until a later rows list contains it.
        if (highlight != null && index >= 0) { listState.animateScrollToItem(index); pulsing = highlight; pulseAnim.pulse(); pulsing = null; onHighlighted() }
    }
    LazyColumn(
        Modifier.fillMaxSize().testTag("ListRows"), listState,
        contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = if (fab) 96.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The State holders, not their values, are passed so the rows can read the pulsing id and
        // open the sheet by setting its row.
        cardsRows(
            rows = rows, key = key, selection = selection, pulse = pulseAnim, ticks = ticks,
            onOpen = onOpen, rowTitle = rowTitle, pulsing = pulsingState, actions = actions,
            card = card, sheetRow = sheetRowState, under = under,
            answer = answer, texts = texts, onPage = onPage, onSize = onSize, after = after,
        )
    }
    // Detail sheet for the chosen row.
    sheetRow?.let { row ->
        ModalBottomSheet(onDismissRequest = { sheetRow = null }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = MaterialTheme.colorScheme.surfaceContainerLow) {
            // The sheet gets the same holder so its actions can close it by clearing the row.
            cardsSheet(rowTitle, row, brand, actions, key, sheetRowState)
        }
    }
}

// Pieces of the Cards screen: the lazy list of cards with the pager below it,
// and the bottom sheet of row actions.

internal fun <T> LazyListScope.cardsRows(
    rows: List<T>, key: (T) -> Long,
    selection: ListSelection, pulse: Animatable<Float, AnimationVector1D>,
    ticks: Boolean, rowTitle: (T) -> String,
    onOpen: (T) -> Unit, pulsing: MutableState<Long?>,
    actions: List<RowAction<T>>, card: @Composable (T) -> Unit,
    sheetRow: MutableState<T?>,
    under: @Composable (() -> Unit)?,
    answer: ListAnswer<T>, texts: ListTexts,
    onPage: (Long) -> Unit, onSize: (Long) -> Unit,
    after: @Composable (() -> Unit)?,
) {
    // Keys come from key, so ids must be unique across rows; a repeated id throws. Stable keys
    // keep each card's state with its row when rows move.
    itemsIndexed(
        items = rows,
        key = { _, it -> key(it) },
        contentType = { _, _ -> null },
    ) { _, row ->
        CardItem(
            row, key, selection, pulse, ticks, rowTitle,
            onOpen, pulsing, actions, card, sheetRow,
        )
    }
    // This key shares one namespace with the row keys, so no idOf value may equal "under", or the
    // list fails on a duplicate key.
    item(key = "under") {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Without a header, the pager sits directly under the last card.
            under?.invoke()
            Pager(answer, texts, false, onPage, onSize)
            after?.let {
                // Caller-supplied trailing content, set off from the pager.
                Box(modifier = Modifier.padding(top = 10.dp), contentAlignment = Alignment.TopStart) {
                    it()
                }
            }
        }
    }
}

/**
 * One card: tapping opens the row (or ticks it while selecting), a long press starts selecting with
 * this row ticked, and the highlight pulse scales it. The "more" button opens the row's action sheet.
 */
@Composable
private fun <T> CardItem(
    row: T, key: (T) -> Long, selection: ListSelection, pulse: Animatable<Float, AnimationVector1D>,
    ticks: Boolean, rowTitle: (T) -> String, onOpen: (T) -> Unit, pulsing: MutableState<Long?>,
    actions: List<RowAction<T>>, card: @Composable (T) -> Unit, sheetRow: MutableState<T?>,
) {
    val id = key(row)
    val on = id in selection.ticked
    // The card pieces work on erased rows; each callback below is of this page's T.
    @Suppress("UNCHECKED_CAST") val open = onOpen as (Any?) -> Unit
    @Suppress("UNCHECKED_CAST") val title = rowTitle as (Any?) -> String
    // A composable lambda can't be cast to another parameter type at run time: it is wrapped.
    @Suppress("UNCHECKED_CAST") val body: @Composable (Any?) -> Unit = { card(it as T) }
    @Suppress("UNCHECKED_CAST") val acting = sheetRow as MutableState<Any?>
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer(remember(id, pulse) { CardPulseScale(id, pulse, pulsing) })
            .combinedClickable(
                onClick = remember(selection, id, row) { CardOpenAction(selection, id, open, row) },
                // Without ticked actions there is no selection to start.
                onLongClick = if (ticks) remember(selection, id) { CardSelectAction(selection, id) } else null,
            )
            .semantics(properties = remember(row) { CardRowDescription(title, row) })
            .testTag("Row$id"),
        shape = MaterialTheme.shapes.medium,
        color = if (on) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column { CardRowContent(selection, on, id, actions, row, body, acting, title) }
    }
}

@Composable
private fun <T> ColumnScope.cardsSheet(
    displayName: (T) -> String,
    row: T,
    brand: Brand,
    actions: List<RowAction<T>>,
    displayId: (T) -> Long,
    sheet: MutableState<T?>,
) {
    // Navigation bar padding keeps the last action clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(bottom = 12.dp)
            .testTag("RowSheet"),
    ) {
        // Long names stop at two lines so the actions stay in view.
        Text(
            displayName(row),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = brand.ink,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier =
                Modifier.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp),
        )
        actions.forEach { a ->
            // One row per action; tapping closes the sheet before running the action.
            ListItem(
                headlineContent = { Text(a.name) },
                leadingContent = { Icon(a.icon, contentDescription = null, tint = brand.soft) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier
                    .clickable {
                        // Clearing the sheet before the action runs lets an action that sets
                        // sheet.value, for example to open another sheet, keep that value instead
                        // of having it reset to null afterwards.
                        sheet.value = null
                        a.onClick(row)
                    }
                    .padding(start = 8.dp)
                    .testTag(a.tag + displayId(row)),
            )
        }
    }
}

/* ───── pager (range + rows-per-page picker) ───── */

// Range label, rows-per-page picker and the page strip. On a tablet they share one row;
// on a phone the page strip moves to its own row.
@Composable
internal fun <T> Pager(
    answer: ListAnswer<T>,
    texts: ListTexts,
    tablet: Boolean,
    onPage: (Long) -> Unit,
    onSize: (Long) -> Unit,
) {
    val brand = LocalBrand.current
    // The range is 1-based, so the first row is offset + 1. An empty result shows 0 rather than 1,
    // which keeps it from reading "1 to 0 of 0".
    val from = if (answer.total == 0L) 0L else answer.offset + 1
    // Clamping to total keeps a short last page honest. For example, offset 20, limit 10 and total
    // 25 give "21 to 25 of 25", not "21 to 30".
    val to = minOf(answer.total, answer.offset + answer.limit)
    val label = ModuleWords.braces("tables_page_from_to", from, to, answer.total)

    // Picker options = the configured page sizes, always including the CURRENT limit so
    // the trigger label can never be a value that isn't an item, deduped + ascending.
    val sizeOptions = (answer.pageSizes + answer.limit).distinct().sorted()
    // Option keys are the Long sizes turned into strings, so toLong in onSelect reads back a value
    // that came from this list.
    val picker = ListPicker(
        title = texts.pageSize,
        icon = Icons.Filled.FormatListNumbered,
        options = sizeOptions.map { Option(it.toString(), ModuleWords.braces("tables_rows_per_page", it)) },
        selected = answer.limit.toString(),
        testTag = "PageSize",
        onSelect = { onSize(it.toLong()) },
    )

    // The prev/next + page numbers, shared by both layouts. On a tablet it sits on the
    // range row; on a phone it goes on its own row and scrolls horizontally instead of
    // pushing the picker off-screen.
    val strip: @Composable () -> Unit = {
        PagerStrip(answer, onPage, brand)
    }

    if (tablet) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, color = brand.muted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("PagerText"))
            Spacer(Modifier.width(12.dp))
            PickerButton(picker = picker)
            // This weighted spacer absorbs the free width and pins the page strip to the right
            // edge of the tablet row.
            Spacer(Modifier.weight(1f))
            strip()
        }
    } else {
        // Phone: label + picker on the first row; the prev/next strip on a second row,
        // scrolled horizontally only if it overflows.
        Column(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Weighting the label gives it all the width left over, so the picker keeps its
                // natural size and a long label wraps instead.
                Text(
                    label,
                    modifier = Modifier.weight(1f).testTag("PagerText"),
                    color = brand.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                PickerButton(picker = picker)
            }
            Box(Modifier.horizontalScroll(rememberScrollState())) { strip() }
        }
    }
}

@Composable
private fun <T> PagerStrip(
  answer: ListAnswer<T>,
  onPage: (Long) -> Unit,
  brand: Brand,
) {
  // Page numbers with prev/next icons that wrap around; a 0 link marks a gap.
  val links = answer.pageLinks
  // With one page or none, nothing is drawn, so the modulo in the arrow handlers only runs when
  // pages is at least 2.
  if (answer.pages <= 1) return
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(4.dp),
  ) {
    // Pages are 1-based, so page-2 is the previous page's 0-based index; adding pages keeps it
    // non-negative. Page 1 of 5 gives (1-2+5)%5 = 4, the last page.
    IconButton(
      onClick = { onPage(((answer.page - 2 + answer.pages) % answer.pages) * answer.limit) },
      modifier = Modifier.size(40.dp).testTag("PagePrevious")
    ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null) }
    for (p in links) {
      if (p == 0L) {
        Text("…", color = brand.muted)  // gap, not a page
        continue
      }
      val mod = Modifier
        .defaultMinSize(minWidth = 40.dp, minHeight = 36.dp)
        .testTag("Page$p")
      val pad = PaddingValues(horizontal = 8.dp)
      // The current page is shown filled and clicking it does nothing.
      if (p == answer.page) {
        FilledTonalButton(onClick = {}, modifier = mod, contentPadding = pad) {
          Text(p.toString())
        }
      } else {
        // onPage takes a row offset: page p starts at (p-1)*limit.
        TextButton(
          onClick = { onPage((p - 1) * answer.limit) },
          modifier = mod,
          contentPadding = pad,
        ) {
          Text(p.toString())
        }
      }
    }
    // page%pages is the next page's 0-based index; page 5 of 5 gives 0, the first page.
    IconButton(
      onClick = { onPage((answer.page % answer.pages) * answer.limit) },
      modifier = Modifier.size(40.dp).testTag("PageNext")
    ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
  }
}

// Width of n 40dp action buttons spaced 4dp apart, plus 8dp.
internal fun actionsWidth(n: Int) = ((n * 40) + ((n - 1) * 4) + 8).dp
