/*
 * Lays out a list page's table as a column: header, a body that switches with animation between
 * loading skeleton, empty, no-results and row states, then an optional footer, extra content and a
 * pager. ListTable passes its row renderer into Body as a lambda, so Body only decides which state
 * is shown. Body keeps the last non-null answer in a remembered list, so rows can still be drawn
 * while they animate out.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion

// Table section of the list page: head, animated body rows, optional footer, extra content and pager.
@Composable
private fun <T> ListTable(
    columns: List<TableColumn<T>>,
    selectable: Boolean,
    answer: ListAnswer<T>?,
    items: List<Any?>,
    selection: ListSelection,
    onSort: (Any?) -> Unit,
    texts: ListTexts,
    onFilter: (Any?) -> Unit,
    compact: Boolean,
    footer: TableFooter<T>?,
    extra: (@Composable () -> Unit)?,
    brand: Brand,
    onPage: (Long) -> Unit,
    onPageSize: (Long) -> Unit,
    button: NewButton,
    onClear: () -> Unit,
    onRowAction: (Any?) -> Unit,
    onSelectionChange: (Any?) -> Unit,
    highlightId: Long?,
    onRefresh: () -> Unit,
) {
    Column {
        TableHead(columns, selectable, answer, items.size, selection, onSort, texts, onFilter, compact)
        // The weight gives the body all height left over after the head, foot, extra content and
        // pager.
        Box(Modifier.weight(1f)) {
            Body(answer, texts, button, onClear) { a ->
                TableRows(
                    a.rows,
                    columns,
                    selectable,
                    onSort,
                    onRowAction,
                    items,
                    selection,
                    onSelectionChange,
                    highlightId,
                    onRefresh,
                    compact,
                )
            }
        }
        // No footer while loading (answer null) or when the loaded page has no rows.
        if (footer != null && answer != null && answer.rows.isNotEmpty()) {
            TableFoot(columns, selectable, items.size, footer, compact)
        }
        extra?.invoke()
        // The pager appears only for a non-zero total, so the loading, empty and no-results states
        // show none.
        if (answer != null && answer.total > 0L) {
            HorizontalDivider(color = brand.line)
            Pager(answer, texts, true, onPage, onPageSize)
        }
    }
}

@Composable
internal fun <T> Body(
    answer: ListAnswer<T>?,
    texts: ListTexts,
    button: NewButton,
    onClear: () -> Unit,
    rowsContent: @Composable (ListAnswer<T>) -> Unit,
) {
    val brand = LocalBrand.current
    val reduced = rememberReduceMotion()
    // Holds the latest loaded answer so rows still fading out after a reload have data to draw.
    val lastAnswer = remember { mutableListOf<ListAnswer<T>>() }
    // The list is only replaced when an answer is present, so during a reload it still holds the
    // previous one. Clearing before adding keeps at most one entry, and since it is a plain list,
    // updating it causes no recomposition.
    if (answer != null) {
        lastAnswer.clear()
        lastAnswer.add(answer)
    }
    // Pick which body state we are in, then animate between the four bodies:
    // a fade with a slight scale, or a plain crossfade under reduced motion.
    val state =
        when {
            answer == null -> 0
            // The narrowed check must come before the plain zero-total check: total 0 with
            // narrowed true gives 2 (no results), while total 0 with narrowed false gives 1
            // (empty).
            answer.total == 0L && answer.narrowed -> 2
            answer.total == 0L -> 1
            else -> 3
        }
    AnimatedContent(
        targetState = state,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            if (reduced) {
                // Enter and exit run together in both specs; here the fade-in takes 120 ms and the
                // fade-out 100 ms.
                fadeIn(tween(120)) togetherWith fadeOut(tween(100))
            } else {
                (fadeIn(tween(220, easing = Motion.easeOut)) +
                    scaleIn(tween(220, easing = Motion.easeOut), initialScale = 0.97f)) togetherWith
                    // The exit lasts 180 ms, which is shorter than the 220 ms enter, so the old
                    // body is gone before the new one settles.
                    fadeOut(tween(180, easing = Motion.easeExit))
            }
        },
        label = "list",
    ) { s ->
        when (s) {
            0 ->
                Column(Modifier.fillMaxSize()) {
                    // Draws a fixed count of placeholder rows while the answer is null.
                    repeat(ListDefaults.SKELETON_ROWS) { SkelRow(brand) }
                }
            1 ->
                PageEmpty(
                    title = texts.emptyTitle,
                    desc = texts.emptyDesc,
                    glyph = "〰",
                ) { button.onClick() }
            2 -> PageEmpty(title = texts.noResultsTitle, desc = texts.noResultsDesc, onClear = onClear)
            else -> (answer ?: lastAnswer.firstOrNull())?.let { rowsContent(it) }
        }
    }
}
