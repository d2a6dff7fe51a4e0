/*
 * Draws two parts of a list screen in Compose: a bold totals row beneath the table and the phone
 * toolbar. TableFoot keeps the columns shown in the current layout and sizes each cell by its
 * fixed width or an equal weight share. Spacers at either end reserve room for the tick box gap
 * and the actions column. PhoneToolbar cross-fades between a search row and a selection row,
 * depending on whether rows are being picked. It also keeps a local open flag that shows the
 * filters sheet until the sheet's dismiss callback clears it.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SlidersHorizontal
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion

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
        // The leading gap is 44dp when tick boxes are shown and 8dp otherwise, so the first total
        // starts where the first column does.
        Spacer(Modifier.width(if (ticks) 44.dp else 8.dp))
        // Columns marked wideOnly are skipped unless wide is true, so a narrow layout gets fewer
        // footer cells.
        columns.filter { wide || !it.wideOnly }.forEach { c ->
            val m = if (c.width != null) Modifier.width(c.width) else Modifier.weight(1f)
            // A column with no total gets an empty string, keeping its slot so the cells after it
            // stay under their own columns.
            Text(
                footer.cell(c).orEmpty(), m.padding(horizontal = 4.dp),
                color = brand.ink, fontWeight = FontWeight.SemiBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = if (c.end) TextAlign.End else TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Blank space as wide as the actions column; nothing is added when actions is zero.
        if (actions > 0) Spacer(Modifier.width(actionsWidth(actions)))
    }
}

/**
 * The phone's toolbar: the search field and the filter button, or, while rows are being picked, the
 * count and the bulk actions. The filters open in a sheet.
 */
@Composable
private fun <T> PhoneToolbar(
    texts: ListTexts, search: ListSearch, selection: ListSelection, ticked: List<TickedAction>,
    answer: ListAnswer<T>?, key: (T) -> Long, dates: ListPicker, filters: ListFilters,
    branch: ListPicker, status: ListStatus,
) {
    val brand = LocalBrand.current
    // Whether the filters sheet is showing; remembered so the flag survives recomposition.
    var open by remember { mutableStateOf(false) }
    // Before any answer arrives, rows is empty, so the bulk actions are built from no rows.
    val rows = answer?.rows.orEmpty()
    val selecting = selection.selecting
    // Keyed on selecting, so the incoming row fades in over 200 and the outgoing one fades out
    // over 160 whenever selection mode starts or ends.
    AnimatedContent(
        targetState = selecting,
        transitionSpec = {
            fadeIn(Motion.enter(200)) togetherWith fadeOut(Motion.exit(160))
        },
        label = "phone-tools",
    ) { isSelecting ->
        if (isSelecting) {
            // The search bar made way: a count, and the bulk actions on the chosen rows.
            Row(
                Modifier.fillMaxWidth().padding(start = 10.dp, end = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the count take all width the actions leave, truncating with an
                // ellipsis on overflow.
                Text(
                    texts.selected(selection.selected.size),
                    Modifier.weight(1f),
                    color = brand.ink, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
                )
                // Only one action slot is allowed on the narrow bar. Clearing the selection ends
                // selecting, which fades back to the search row.
                Actions(
                    ticked.asActions(rows, selection.selected, key), maxSlots = 1,
                    texts = texts, brand = brand, onClear = selection::clear,
                )
            }
        } else {
            Row(
                Modifier.fillMaxWidth().padding(start = 10.dp, end = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SearchField(
                    search.query, search.onQueryChange, texts, brand,
                    placeholder = search.placeholder, major = search.major,
                    modifier = Modifier.weight(1f),
                )
                IconButton(
                    onClick = { open = true },
                    modifier = Modifier.size(48.dp),
                ) {
                    // The filter icon carries a badge holding the number returned by activeFilters
                    // across dates, filters, branch and status.
                    Badged(activeFilters(dates, filters, branch, status)) {
                        Icon(Lucide.SlidersHorizontal, texts.more,
                            Modifier.size(20.dp), tint = brand.primary)
                    }
                }
            }
        }
    }
    // Drawn after the toolbar once the button sets open; the dismiss lambda sets it back to false,
    // which removes the sheet.
    if (open) FiltersSheet(texts, dates, filters, branch, { open = false })
}
