package com.obrevik.posv3.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

// The table header: the tick-all checkbox, the sortable column titles and the space for row actions.
@Composable
private fun <T> TableHead(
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
                    onClick = { tickAllClick(ticked, rows, selection, key) },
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
