package com.obrevik.posv3.ui.common

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

/**
 * Generic list page chrome: a per-module column chooser and a pager showing
 * "Showing <from> to <to> of <total>" with a rows-per-page picker.
 */

/* ───── column chooser (per-module show/hide) ───── */

@Composable
private fun <T> ColumnsDialog(
    columns: List<ListColumn<T>>,
    selection: Set<String>,
    texts: ListTexts,
    onToggle: (String) -> Unit,
    onAllDefault: () -> Unit,
    onApply: () -> Unit,
    onClose: () -> Unit,
) {
    val brand = LocalBrand.current
    // Columns that are not hidable are passed as disabled options, so the chooser cannot toggle
    // them off.
    val options = columns.map { Option(it.key, it.header, disabled = it.hidable.not()) }
    // The fallback banner appears only when no column is selected. Any selection suppresses it.
    val banner =
        if (selection.isEmpty()) {
            ModuleWords.braces("tables_fallback_dash", texts.moduleLower)
        } else {
            null
        }
    ListBox(
        title = ModuleWords.braces("tables_choose_columns", texts.moduleLower),
        options = options,
        selected = selection,
        onToggle = onToggle,
        banner = banner,
        allLabel = ModuleWords.braces("tables_all_fields_default", texts.moduleLower),
        onAllDefault = onAllDefault,
        onClose = onClose,
        primaryText = texts.doneButton,
        onPrimary = onApply,
        secondaryText = texts.cancelButton,
        onSecondary = onClose,
    )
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
        PageStrip(
            page = answer.page,
            pages = answer.pages,
            windowSize = 5,
            onPage = onPage,
            color = brand.green,
            offColor = brand.textSoft,
            muted = brand.muted,
        )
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
