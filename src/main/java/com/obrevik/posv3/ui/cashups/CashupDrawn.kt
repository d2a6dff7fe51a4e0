/*
 * Builds the Compose pieces of the cashup screens: state-coloured chips and verdict boxes, figure
 * rows, the full drawer breakdown and the denomination count panel. All text comes through l(),
 * which looks keys up in ModuleWords, and colours come from the Material scheme plus LocalBrand.
 * DrawerFiguresView only lays out text that DrawerFigures has already formatted and does no
 * arithmetic of its own. In the count panel, the parent owns the counts map. Each row sends edits
 * back through onCountChange, keyed by denomination value, and the parent then hands the new text
 * back in as the row's value.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ModuleWords
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import com.obrevik.pos.core.CashMoveLine
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.draw.clip
import com.obrevik.pos.core.DrawerFigures
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.obrevik.pos.core.DenominationLine
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.LocalTablet
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import com.obrevik.posv3.ui.common.FilledTonalIconButton

const val DASH = "—"

/**
 * Looks up a display string by key in ModuleWords, so every label on these screens comes from one
 * word table.
 */
fun l(key: String): String = ModuleWords.l(key)

/**
 * Passes the arguments through as varargs, so ModuleWords receives them one by one and not as a
 * single array.
 */
fun l(key: String, vararg args: String): String = ModuleWords.l(key, *args)

/**
 * Maps a verdict or cashup state word to a container and content colour pair. Any word not listed,
 * such as the "none" that VerdictBox passes, falls through to the neutral surfaceContainerHighest
 * and onSurfaceVariant pair.
 */
@Composable
fun stateColors(state: String): StateColors {
    val s = MaterialTheme.colorScheme
    val brand = LocalBrand.current
    // The "over" tint is stronger on dark brands (alpha .24 against .16) and is composited onto
    // the surface so the container stays opaque. On dark brands the text also takes the warning
    // colour, while light brands keep onSurface text for contrast.
    return when (state) {
        "open" -> StateColors(s.primaryContainer, s.onPrimaryContainer)
        "closed" -> StateColors(s.secondaryContainer, s.onSecondaryContainer)
        "even" -> StateColors(s.tertiaryContainer, s.onTertiaryContainer)
        "short" -> StateColors(s.errorContainer, s.onErrorContainer)
        // over is drawn as a brand warning tint laid over the surface
        "over" -> StateColors(
            container = brand.warning.copy(alpha = if (brand.dark) .24f else .16f).compositeOver(s.surface),
            content = if (brand.dark) brand.warning else s.onSurface,
        )
        else -> StateColors(s.surfaceContainerHighest, s.onSurfaceVariant)
    }
}

/**
 * Draws a small rounded label tinted by stateColors, clipped to one line with an ellipsis.
 */
@Composable
fun Chip(state: String, text: String, modifier: Modifier = Modifier, tag: String? = null) {
    // An empty text draws nothing at all, not even an empty tinted box, so callers can pass a
    // blank word to hide the chip.
    if (text.isEmpty()) return
    val colors = stateColors(state)
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = colors.container,
        contentColor = colors.content,
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp).let {
                // The test tag goes on the inner Text and not on the Surface, so a test lookup by
                // tag reaches the node that carries the words.
                if (tag == null) it else it.testTag(tag)
            },
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws a full-width tinted box with an optional bold badge word in front of the verdict sentence.
 * The tinted box and the box's spoken description both depend on whether CashupWords.badgeWord
 * returns a word for this state.
 */
@Composable
fun VerdictBox(state: String, words: String, tag: String) {
    val badge = CashupWords.badgeWord(state)
    // Without a badge word, the box falls back to neutral colours, whatever the state says.
    val colors = if (badge.isEmpty()) stateColors("none") else stateColors(state)
    Surface(
        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {
            // Screen readers hear "badge: words" as one merged node, or just the words when there
            // is no badge.
            contentDescription = if (badge.isEmpty()) words else "$badge: $words"
        },
        shape = MaterialTheme.shapes.medium,
        color = colors.container,
        contentColor = colors.content,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (badge.isNotEmpty()) {
                Text(badge, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(12.dp))
            }
            // The sentence takes the remaining width after the badge and spacer, so long verdicts
            // wrap inside the box and do not push the badge out.
            Text(words, modifier = Modifier.weight(1f).testTag(tag), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Label and value on one row, merged into a single accessibility node; the value may carry a test tag. */
@Composable
fun FigureLine(label: String, value: String, tag: String? = null, strong: Boolean = false) {
    val b = LocalBrand.current
    val weight = if (strong) FontWeight.SemiBold else FontWeight.Normal
    // The empty semantics block with mergeDescendants joins label and value into one node without
    // overriding what is read.
    Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically) {
        // The label takes all the free width, so the value keeps its natural width against the
        // right edge and a long label wraps instead of squeezing the amount.
        Text(label, Modifier.weight(1f).padding(end = 12.dp), color = b.ink, fontWeight = weight,
            style = MaterialTheme.typography.bodyMedium)
        Text(value, modifier = if (tag != null) Modifier.testTag(tag) else Modifier, color = b.ink, fontWeight = weight,
            textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A semibold section title with a little space above, used to split the drawer breakdown into its
 * blocks.
 */
@Composable
private fun Heading(text: String) {
    val b = LocalBrand.current
    Text(text, Modifier.padding(top = 6.dp), color = b.ink, fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium)
}

/** Reads aloud as detail + amount; voided entries are marked in the detail and struck through. */
@Composable
fun MoveLine(move: CashMoveLine, tag: String) {
    val b = LocalBrand.current
    // The reason key is translated first and then filtered like the other parts, so a reason whose
    // word comes back empty drops out with its separator. The voided marker is appended after the
    // join, so it always ends the detail.
    val detail = listOf(move.timeText, move.person, l(move.reasonKey), move.note)
        .filter { it.isNotEmpty() }.joinToString(" · ") +
        (if (move.voided) " · " + l("rpos_cashups_drawer_voided") else "")
    // The 18dp start indent sets each move under the moves total it belongs to. The explicit
    // description replaces the merged text with "detail: amount".
    Row(Modifier.fillMaxWidth().padding(start = 18.dp)
        .semantics(mergeDescendants = true) { contentDescription = detail + ": " + move.amountText },
        verticalAlignment = Alignment.Top) {
        Text(detail, Modifier.weight(1f).padding(end = 12.dp), color = b.muted,
            style = MaterialTheme.typography.bodySmall)
        // Only the amount is struck through when voided; the detail already says "voided" in words
        // for readers who cannot see the line.
        Text(move.amountText, modifier = Modifier.testTag(tag),
            color = b.muted, textAlign = TextAlign.End,
            textDecoration = if (move.voided) TextDecoration.LineThrough else null,
            style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The drawer count under its heading; shows nothing without figures.
 */
@Composable
fun DrawnFacts(figures: DrawerFigures?, prefix: String) {
    // Null figures mean no count exists yet, so the heading is left out as well.
    if (figures == null) return
    // DrawerFiguresView tags its own column with the same prefix, so a test lookup by the bare
    // prefix matches both nodes.
    Column(
        Modifier.fillMaxWidth().testTag(prefix),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Heading(l("cashups_drawer_count"))
        DrawerFiguresView(figures, prefix)
    }
}

/**
 * The drawer, figure by figure: the arithmetic from opening amount to the
 * expected and counted cash, then its verdict, the GCash figures and the
 * other payment types. Every test tag starts with [prefix].
 */
@Composable
fun DrawerFiguresView(figures: DrawerFigures, prefix: String) {
    Column(
        Modifier.fillMaxWidth().testTag(prefix),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The arithmetic rows sit closer together (4dp) than the blocks around them (8dp), so they
        // read as one sum.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FigureLine(l("cashups_open_amount_cash"), figures.openingText, "${prefix}Opening")
            // The leading +, − (U+2212) and ± signs only show how each row counts toward Expected.
            // The amounts themselves are already formatted text.
            FigureLine("+ ${l("rpos_cashups_cash_sales")}", figures.cashSalesText, "${prefix}CashSales")
            FigureLine("\u2212 ${l("rpos_cashups_cash_refunds")}", figures.cashRefundsText, "${prefix}CashRefunds")
            // The transfer, moves and e-wallet rows show only when DrawerFigures flags them, so a
            // plain shift shows just opening, sales, refunds and expenses.
            if (figures.transferLine) {
                FigureLine("\u00B1 ${l("cashups_transfer_amount_cash")}", figures.transferText, "${prefix}Transfer")
            }
            FigureLine("\u2212 ${l("rpos_cashups_cash_expenses")}", figures.cashExpensesText, "${prefix}CashExpenses")
            if (figures.movesLine) {
                FigureLine("\u00B1 ${l("rpos_cashups_drawer_line")}", figures.cashMovesText, "${prefix}Moves")
                // Each move row is tagged by its moveId, so distinct ids give distinct tags under
                // the Moves total.
                figures.moves.forEach { line -> MoveLine(line, "${prefix}Move${line.moveId}") }
            }
            if (figures.walletLine) {
                FigureLine("\u00B1 ${l("rpos_ewallet_drawer_line")}", figures.walletCashText, "${prefix}WalletCash")
            }
            HorizontalDivider(color = LocalBrand.current.line)
            FigureLine("= ${l("rpos_cashups_expected")}", figures.expectedText, "${prefix}Expected", strong = true)
            // A drawer not yet counted has null countedText and shows an em dash in place of an
            // amount.
            FigureLine(l("rpos_cashups_counted"), figures.countedText ?: "\u2014", "${prefix}Counted", strong = true)
        }
        // The cash verdict box is always drawn, unlike the GCash one below, which needs both gcash
        // figures and a gcash verdict.
        VerdictBox(figures.verdict.state, CashupWords.said(figures.verdict), tag = "${prefix}Verdict")
        // The whole GCash block, heading included, is skipped when the figures carry no gcash
        // part.
        figures.gcash?.let { gcash ->
            Heading(l("rpos_cashups_gcash"))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                FigureLine(l("rpos_cashups_gcash_expected"), gcash.expectedText, "${prefix}GcashExpected")
                FigureLine(l("rpos_cashups_gcash_counted"), gcash.countedText ?: "\u2014", "${prefix}GcashCounted", strong = true)
            }
            gcash.verdict?.let { VerdictBox(it.state, CashupWords.gcashSaid(it), tag = "${prefix}GcashVerdict") }
        }
        Heading(l("rpos_cashups_other_payments"))
        // An empty list of other payment types still shows the heading, followed by a tagged
        // "none" line, so the section never looks missing.
        if (figures.other.isEmpty()) {
            Text(
                l("rpos_cashups_other_none"),
                Modifier.testTag("${prefix}OtherNone"),
                color = LocalBrand.current.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // These rows carry no test tag; tests can reach them only by their text.
                figures.other.forEach { total ->
                    FigureLine(total.paymentType, total.amountText)
                }
            }
        }
    }
}

/**
 * Lays out the denomination count panel: help text, one editable row per denomination, the total
 * and any count errors. The total text is passed in from the parent, not summed here. Edits leave
 * through onCountChange and come back through counts on the next composition.
 */
@Composable
internal fun denominationCountDetails(
    brand: Brand,
    denominations: List<DenominationLine>,
    countErrors: List<String>,
    counts: Map<Long, String>,
    onCountChange: (Long, String) -> Unit,
    testTag: String,
    onDone: () -> Unit = {},
    billsInCountTotal: String = "",
) {
    RposPanel(title = l("rpos_cashups_count_title")) {
        Column(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                l("rpos_cashups_denominations_help"),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
            val tablet = LocalTablet.current
            denominations.forEach { line ->
                val text = counts[line.value] ?: ""
                // LocalTablet picks the wide row with a 110dp box, or the narrow row with +/-
                // steppers. Both rows share the same tag scheme, so tests work on either layout.
                if (tablet) TabletLine(line, text, onCountChange, testTag, onDone)
                else PhoneLine(line, text, onCountChange, testTag, onDone)
            }
            HorizontalDivider(color = brand.line)
            Row(
                Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    l("rpos_cashups_denomination_total"),
                    Modifier.weight(1f),
                    color = brand.ink,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    billsInCountTotal,
                    Modifier.testTag("${testTag}CountTotal"),
                    color = brand.ink,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Every error line gets the same tag, so a test that expects several errors must look
            // up all nodes with that tag.
            countErrors.forEach { err ->
                Text(
                    err,
                    Modifier.testTag("${testTag}CountErrors"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * A wide row: the denomination label (red when line.error is set), a times sign, the pieces box
 * and the line amount pushed to the right.
 */
@Composable
private fun TabletLine(
    line: DenominationLine,
    value: String,
    onChange: (Long, String) -> Unit,
    tag: String,
    onEnter: () -> Unit,
) {
    val brand = LocalBrand.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            line.label,
            modifier = Modifier.width(72.dp),
            color = if (line.error) brand.danger else brand.ink,
            fontWeight = FontWeight.SemiBold,
        )
        Text("×", color = brand.soft)
        PiecesBox(line, value, onChange, tag, onEnter, Modifier.width(110.dp))
        Text(
            line.lineText,
            modifier = Modifier.weight(1f).testTag("${tag}Line${line.value}"),
            color = brand.ink,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun PhoneLine(
    line: DenominationLine,
    value: String,
    onChange: (Long, String) -> Unit,
    tag: String,
    onEnter: () -> Unit,
) {
    val brand = LocalBrand.current
    // Blank or non-numeric text parses to null; both buttons read this to decide what they may do.
    val count = value.trim().toLongOrNull()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            line.label,
            modifier = Modifier.width(58.dp),
            color = if (line.error) brand.danger else brand.ink,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        // Minus counts down by one but writes an empty string, not "0", when leaving one piece:
        // "3" becomes "2", and "1" becomes "".
        FilledTonalIconButton(
            onClick = {
                val next = count ?: 0L
                onChange(line.value, if (next <= 1L) "" else (next - 1L).toString())
            },
            modifier = Modifier.size(48.dp).testTag("${tag}Less${line.value}"),
            enabled = count != null && count > 0L,
        ) {
            Icon(
                Icons.Filled.Remove,
                contentDescription = l("rpos_cashups_denominations") + ": " + line.label + " \u2212",
            )
        }
        PiecesBox(line, value, onChange, tag, onEnter, Modifier.width(76.dp))
        FilledTonalIconButton(
            onClick = { onChange(line.value, ((count ?: 0L) + 1L).toString()) },
            modifier = Modifier.size(48.dp).testTag("${tag}More${line.value}"),
            enabled = value.isBlank() || count != null, // never overwrite an invalid box
        ) {
            Icon(
                Icons.Filled.Add,
                contentDescription = l("rpos_cashups_denominations") + ": " + line.label + " +",
            )
        }
        // The amount stays on one line, so a long figure is cut at the row edge rather than making
        // the row taller.
        Text(
            line.lineText,
            modifier = Modifier.weight(1f).testTag("${tag}Line${line.value}"),
            color = brand.ink,
            textAlign = TextAlign.End,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * A numeric field for the number of pieces of one denomination. It keeps its own TextFieldValue so
 * the cursor and selection survive recomposition, and it reports typed text to the parent through
 * onChange.
 */
@Composable
private fun PiecesBox(
    line: DenominationLine,
    value: String,
    onChange: (Long, String) -> Unit,
    tag: String,
    onEnter: () -> Unit,
    modifier: Modifier,
) {
    // The field state is remembered per tag and denomination value, so a row that is reused for
    // another denomination starts fresh.
    var field by remember(tag, line.value) { mutableStateOf(TextFieldValue(value)) }
    // Follow changes made outside the field, such as the +/- buttons.
    if (value != field.text) {
        // Keyed on value, this resyncs the field once for each outside change and puts the cursor
        // at the end, so a + press on "4" shows "5" with the caret after it.
        LaunchedEffect(value, tag, line.value) {
            field = TextFieldValue(value, selection = TextRange(value.length))
        }
    }
    OutlinedTextField(
        value = field,
        onValueChange = {
            if (it.text.length <= 6) {
                field = it
                // Edits are sent on only when they differ from the parent's value, so a change
                // that merely moves the cursor causes no callback.
                if (it.text != value) onChange(line.value, it.text)
            }
        },
        modifier = modifier.testTag("${tag}Pieces${line.value}"),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onEnter() }),
        singleLine = true,
        textStyle = LocalTextStyle.current.copy(
            textAlign = TextAlign.End,
            fontWeight = FontWeight.Bold,
        ),
        prefix = { Text("×") },
        label = {
            Text(
                l("rpos_cashups_denominations") + ": " + line.label,
                softWrap = false,
                maxLines = 1,
            )
        },
        isError = field.text.isNotEmpty() && field.text != value,
    )
}

/** A titled block: the title on its own padded line, then the content below it. */
@Composable
private fun RposPanel(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(
            title,
            Modifier.padding(16.dp),
            color = LocalBrand.current.ink,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        content()
    }
}
