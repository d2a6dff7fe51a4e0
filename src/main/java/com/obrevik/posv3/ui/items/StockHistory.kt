/*
 * Renders one item's stock card as a form: a branch picker and the current quantity, the card's
 * moves listed under their day headings, and a footer pager. The composables keep no paging state
 * of their own; a branch choice or a page tap only calls onPage with a location id and a row
 * offset, and everything drawn comes from the StockCard in h. Move draws one row and its optional
 * reference card, HistoryPager turns the card's offset, limit and total into range text and page
 * buttons, and hue makes the avatar colours.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.StockCard
import com.obrevik.pos.core.StockMove
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormShown
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton

import kotlin.math.roundToInt

/**
 * The inventory data tracking form for one item's stock card: a branch choice,
 * the current quantity, the moves grouped by day, and a numbered pager.
 *
 * Choosing a branch pages back to its first entry.
 */
@Composable
fun StockHistory(
    h: StockHistoryState,
    open: Boolean,
    onPage: (locationId: Long, offset: Long) -> Unit,
    onClose: () -> Unit,
) {
    val c = LocalBrand.current
    val card = h.card
    // Blank parts are dropped before joining, so item number "A12", an empty name and category
    // "Tools" give "A12 · Tools"; if all three are empty the subtitle is empty.
    val identity = listOf(card.itemNumber, card.name, card.category)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")
    FormHost(
        open = open,
        title = l("items_details_count"),
        onClose = onClose,
        subtitle = identity,
        tag = "HistoryForm",
        footer = { HistoryPager(card, onPage) },
    ) {
        FormRow {
            // Options are keyed by location id and the value is the card's own location id, so the
            // branch now shown is the one selected.
            FormChoice(
                label = l("items_stock_location"),
                options = card.locations.map { Option(it.locationId, it.name) },
                value = card.locationId,
                onChoose = { onPage(it, 0) },
                modifier = Modifier.weight(3f),
                testTag = "HistoryBranchBox",
            )
            FormShown(
                label = l("items_current_quantity"),
                value = card.quantityText,
                modifier = Modifier.weight(2f),
                testTag = "HistoryNowBox",
            )
        }
        FormHeading(l("items_inventory_data_tracking"))

        // With no days the notice is the only content, and the loop below draws nothing.
        if (card.days.isEmpty()) {
            Text(
                l("radiance_no_records"),
                color = c.muted,
                modifier = Modifier.testTag("HistoryNone"),
            )
        }

        // One running index across all days, used in each move's test tag.
        var index = 0
        // The index is a plain local that restarts on every recomposition, so days holding 2 and 3
        // moves give the tags Move0 to Move4 in display order.
        card.days.forEach { day ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(day.dayText, color = c.muted, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium)
                day.moves.forEach { move ->
                    Move(move, index)
                    index++
                }
            }
        }
    }
}

/**
 * One move row: the signed change, an avatar and name, the time, then either a reference card or a
 * plain remark, and a divider.
 */
@Composable
private fun Move(move: StockMove, index: Int) {
    val c = LocalBrand.current
    // One merged label for the whole row.
    val label = buildList {
        // Parts go in the order they appear on screen, and the filter drops empty ones, so "+5",
        // an empty who and "10:30" with no remark read "+5, 10:30".
        add(move.changeText); add(move.who); add(move.timeText)
        val reference = move.reference
        // With a reference, the remark is added even when empty, matching the card below that
        // always shows it; the filter still removes it from the label.
        if (reference != null) {
            add(move.remark); add(reference.preview)
        } else if (move.remark.isNotEmpty()) {
            add(move.remark)
        }
    }.filter { it.isNotEmpty() }.joinToString(", ")

    // mergeDescendants makes the whole row one accessibility node whose description is the built
    // label, not the separate texts.
    Column(
        Modifier.fillMaxWidth().semantics(mergeDescendants = true) { contentDescription = label },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Direction "in" is coloured success and "out" danger; any other value falls back to
            // muted. The fixed 72dp width keeps every name column aligned.
            Text(
                move.changeText,
                fontWeight = FontWeight.SemiBold,
                color = when (move.direction) { "in" -> c.success; "out" -> c.danger; else -> c.muted },
                modifier = Modifier.width(72.dp).testTag("Move$index"),
            )
            // The weighted row keeps its space even when who is empty, so the time stays pushed to
            // the right edge.
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                if (move.who.isNotEmpty()) {
                    // The circle colour comes from the move's hue through hue() below.
                    Box(
                        Modifier.size(26.dp).background(hue(move.hue), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(move.initials, color = Color.White, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(move.who, style = MaterialTheme.typography.bodyMedium, color = c.ink,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            Text(move.timeText, color = c.muted, style = MaterialTheme.typography.bodySmall)
        }
        val ref = move.reference
        if (ref != null) {
            // The 82dp start padding indents the reference card past the fixed change column
            // above.
            Surface(
                Modifier.padding(start = 82.dp, top = 4.dp).fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.Top) {
                    Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                        // Kind "sale" gets the POS badge; every other kind, including unknown
                        // ones, shows RECV.
                        Text(
                            if (ref.kind == "sale") "POS" else "RECV",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Column {
                        Text(move.remark, fontWeight = FontWeight.SemiBold, color = c.ink,
                            style = MaterialTheme.typography.bodyMedium)
                        if (ref.preview.isNotEmpty()) {
                            Text(ref.preview, color = c.muted, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        } else if (move.remark.isNotEmpty()) {
            // Without a reference, a remark line appears only when the remark has text.
            Text(move.remark, modifier = Modifier.padding(start = 82.dp, top = 2.dp), color = c.ink,
                style = MaterialTheme.typography.bodyMedium)
        }
        HorizontalDivider(modifier = Modifier.padding(top = 6.dp), color = c.line)
    }
}

/** The "from x to y of n" range text and a numbered pager. */
@Composable
private fun HistoryPager(card: StockCard, onPage: (Long, Long) -> Unit) {
    val c = LocalBrand.current
    // The range is 1-based; an empty card shows 0 rather than 1 as the start. Offset 20, limit 10,
    // total 25 gives from 21 to 25.
    val first = if (card.total == 0L) 0L else card.offset + 1
    val last = minOf(card.total, card.offset + card.limit)
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            ModuleWords.braces("tables_page_from_to", first, last, card.total),
            color = c.muted, style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f).testTag("HistoryPager"),
        )
        // Page buttons appear only when there is more than one page; otherwise only the range text
        // is shown.
        if (card.pages > 1) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                card.pageLinks.forEach { number ->
                    val n = number.toLong()
                    // A zero entry in pageLinks stands for a gap and is drawn as an ellipsis, not
                    // a button.
                    if (n == 0L) {
                        Text("…", color = c.muted, modifier = Modifier.align(Alignment.CenterVertically))
                    } else {
                        val pageModifier = Modifier.defaultMinSize(minWidth = 40.dp, minHeight = 36.dp).testTag("HistoryPage$n")
                        val padding = PaddingValues(horizontal = 8.dp)
                        // The current page is a filled button whose click does nothing, so tapping
                        // it never triggers a reload.
                        if (n == card.page) {
                            FilledTonalButton(onClick = {}, modifier = pageModifier, contentPadding = padding) { Text("$n") }
                        } else {
                            // A page number becomes a row offset on the same location: page 3 with
                            // limit 10 asks for offset 20.
                            TextButton(
                                onClick = { onPage(card.locationId, (n - 1) * card.limit) },
                                modifier = pageModifier, contentPadding = padding,
                            ) { Text("$n") }
                        }
                    }
                }
            }
        }
    }
}

/** A color for the given hue, at a fixed saturation and lightness. */
fun hue(hue: Long): Color {
    // The hue in degrees is reduced below 360 and split into six 60-degree sectors; hue 400
    // becomes 40, so h is about 0.667.
    val h = (hue % 360) / 60.0
    // This is the HSL-to-RGB chroma with lightness 0.42 and saturation 0.55: (1 − 0.16) × 0.55 =
    // 0.462, and m below is 0.42 − 0.231 = 0.189.
    val chroma = (1.0 - kotlin.math.abs(2.0 * 0.42 - 1.0)) * 0.55
    val x = chroma * (1.0 - kotlin.math.abs(h % 2.0 - 1.0))
    val m = 0.42 - chroma / 2.0
    // The sector decides which channel gets the full chroma, which gets x and which gets zero. For
    // hue 0, x is 0, so the result is (0.462, 0, 0).
    val (r, g, b) = when {
        h < 1 -> Triple(chroma, x, 0.0)
        h < 2 -> Triple(x, chroma, 0.0)
        h < 3 -> Triple(0.0, chroma, x)
        h < 4 -> Triple(0.0, x, chroma)
        h < 5 -> Triple(x, 0.0, chroma)
        else -> Triple(chroma, 0.0, x)
    }
    // Each channel is shifted by m and scaled to 0..255, so the hue-0 example becomes 166, 48, 48.
    fun channel(v: Double) = ((v + m) * 255).roundToInt()
    return Color(channel(r), channel(g), channel(b))
}
