/*
 * Lays out the body of a list page inside a constraint-aware box, showing a table when wide is
 * true and cards otherwise. A full-size column stacks, in order, a progress line with the
 * slow-work text, the page title unless it is shown in the bar, the message bars, and then the
 * content. When work.refused is non-null, the banner, toolbar and content are all left out, so
 * only the bars and title remain. The floating button and the overlay are placed after the column
 * in the box scope, so they draw on top of it, with the overlay last.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Brand

// ─── ListPage body ────────────────────────────────────────────────

@Composable
private fun <T> BoxWithConstraintsScope.ListPageContent(
    titleInBar: Boolean,
    showFab: Boolean,
    button: NewButton?,
    overlay: @Composable () -> Unit,
    work: PageWork,
    wide: Boolean,
    title: String,
    onBarDismiss: () -> Unit,
    banner: (@Composable () -> Unit)?,
    bulkActions: List<TickedAction>,
    texts: ListTexts,
    search: ListSearch,
    selection: ListSelection,
    picker: ListPicker,
    filters: ListFilters,
    layoutPicker: ListPicker,
    status: ListStatus,
    actionBar: (@Composable () -> Unit)?,
    answer: ListAnswer<T>,
    onAction: (ListActionId) -> Unit,
    brand: Brand,
    all: List<T>,
    showFooter: Boolean,
    columns: List<ListColumn<T>>,
    onLayoutSorts: (List<LayoutSortEntry>) -> Unit,
    footer: TableFooter,
    emptyState: @Composable () -> Unit,
    keyOf: (T) -> Any,
    tagOf: (T) -> String,
    onRetry: () -> Unit,
    openItem: (T) -> Unit,
    onSelect: (T) -> Unit,
    highlighted: Long?,
    onMore: () -> Unit,
    phoneCard: @Composable (T) -> Unit,
) {
    // When the title is shown in the bar, the "PageTitle" tag goes on the whole column instead, so
    // a node with that tag exists in either case.
    Column(
        modifier = Modifier.fillMaxSize().then(if (titleInBar) Modifier.testTag("PageTitle") else Modifier),
    ) {
        // Gated on work.slow being non-null; the empty-string fallback below only satisfies Text's
        // non-null parameter.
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
        // Wide layouts clip the title to one line and narrow ones allow two, both ending with an
        // ellipsis.
        if (!titleInBar) {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 12.dp)
                    .testTag("PageTitle"),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (wide) 1 else 2,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // Message bars sit outside the refused check, so they stay visible even when the content
        // below is dropped.
        MessageBars(work, onBarDismiss, Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp))
        if (work.refused == null) {
            banner?.let {
                Box(Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp)) { it() }
            }
            // Computed once and handed to both the table and the card content.
            val hasBulk = bulkActions.isNotEmpty()
            if (wide) {
                TabletToolbar(texts, search, selection, bulkActions, picker, filters, layoutPicker, status)
                // weight(1f) gives the table all height left after the toolbar, title and bars.
                // With no action bar but a floating button the bottom padding is 88.dp, keeping
                // the last rows clear of the button drawn at the bottom end.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            end = 16.dp,
                            // Leave room below for the action bar or the floating button.
                            bottom = if (actionBar != null) 10.dp else if (showFab) 88.dp else 16.dp,
                        ),
                    shape = MaterialTheme.shapes.large,
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    TablePane(
                        all, showFooter, answer, columns, selection, onAction, texts, onLayoutSorts, hasBulk,
                        footer, emptyState, brand, keyOf, tagOf, button, onRetry, openItem, onSelect,
                        highlighted, onMore,
                    )
                }
                // Placed below the table; it gets 88.dp bottom padding when the floating button
                // shows, else 16.dp.
                actionBar?.let {
                    Box(
                        Modifier.padding(start = 16.dp, end = 16.dp, bottom = if (showFab) 88.dp else 16.dp),
                    ) { it() }
                }
            } else {
                PhoneToolbar(texts, search, selection, bulkActions, answer, onAction, picker, filters, layoutPicker, status)
                // Takes the remaining height on phones; Body gets the answer and builds cards from
                // the value its lambda receives, and actionBar and showFab go to Cards rather than
                // being laid out here.
                Box(Modifier.weight(1f)) {
                    Body(answer, texts, button, onRetry) { a ->
                        Cards(
                            a.rows, a, texts, onAction, openItem, phoneCard, columns, selection, onSelect,
                            highlighted, onMore, emptyState, keyOf, tagOf, actionBar, showFab, hasBulk,
                        )
                    }
                }
            }
        }
    }
    // Needs both showFab and a button; it is aligned to the box's bottom end, which is why it sits
    // outside the column.
    if (showFab && button != null) {
        ExtendedFloatingActionButton(
            text = { Text(button.name) },
            icon = { Icon(button.icon, contentDescription = null) },
            onClick = button.onClick,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp).testTag(button.tag),
        )
    }
    // Composed last so it draws above the column and the floating button.
    overlay()
}
