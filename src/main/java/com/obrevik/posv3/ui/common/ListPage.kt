package com.obrevik.posv3.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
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
            if (work.refused != null) ListPage(work, title, texts, search, brand, footer, under, status, highlight, onHighlighted, dates, filters, branch, card, onTryAgain)
            else fed(work, answer, key, rowTitle, columns, card, onOpen, onSort, onPage, onSize, onClear, onTryAgain, texts, search, selection, ticked, rowActions, filters, branch, status, highlight, onHighlighted, footer, notice, panels, maxWidth)
        }
        // Drawn after the column inside the box, so it lies on top of it.
        after?.invoke()
    }
}
