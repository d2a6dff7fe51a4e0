package com.obrevik.posv3.ui.readings

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.ReadingTape
import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.ReceiptAlign
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptPart
import com.obrevik.pos.core.ReceiptRule
import com.obrevik.pos.core.ShopInfo
import com.obrevik.pos.core.TapeLine
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.register.ReceiptModel
import com.obrevik.posv3.ui.register.ReceiptPrint

/**
 * The report tape: registered name, "Operated by", address, TIN, MIN,
 * S/N, POS Terminal No., the title, the mark, the ledger lines and the
 * foot, drawn in mono type on a white card.
 */

/** The tape's fixed width. */
val TapeWidth = 360.dp

/**
 * Empty tape facts print as this character rather than as a blank after the colon.
 */
private const val DASH = "—"

/** Missing tape facts print as an em dash. */
private fun none(value: String): String = if (value.isEmpty()) DASH else value

/**
 * A line's displayed value: the catalog answer for a keyed value plus
 * its suffix, the raw value otherwise.
 */
fun valueOf(line: TapeLine): String =
    if (line.valueKey.isNotEmpty()) ModuleWords.l(line.valueKey) + line.valueSuffix else line.value

private val Ink = Color(0xFF000000)
private val Faint = Color(0xFF64748B)
private val MarkInk = Color(0xFF92400E)
private val RuleInk = Color(0xFF94A3B8)

/**
 * The tape as one screen reader sequence — every line in tape order.
 */
fun saidOf(tape: ReadingTape): List<String> = buildList {
    // Keep this sequence in step with ReadingTapeView. Both show the same head lines under the
    // same conditions, so the spoken order matches the drawn tape.
    val head = tape.head
    // The head: one grouped sequence, its missing facts stated as dash.
    add(head.name)
    // Operated-by and terminal lines are left out entirely when empty. TIN, MIN and S/N always
    // appear, with an em dash standing in for an empty value.
    if (head.operated.isNotEmpty()) add("Operated by: ${head.operated}")
    add(head.address)
    add("${head.tinLabel}: ${none(head.tin)}")
    add("MIN: ${none(head.min)}")
    add("S/N: ${none(head.sn)}")
    if (head.terminal.isNotEmpty()) add("POS Terminal No.: ${head.terminal}")
    // The title, then the mark.
    add(tape.title)
    // A null mark adds nothing, so the title is followed directly by the ledger rows.
    tape.mark?.let { add(ReadingWords.said(it)) }
    // The ledger rows in tape order; a rule is read as a dash.
    for (line in tape.lines) when (line.kind) {
        "rule" -> add("-")
        "heading" -> add(line.label)
        else -> add("${line.label} ${valueOf(line)}")
    }
    // The foot last.
    add(ReadingWords.said(tape.foot))
}

/**
 * Prints the tapes through the receipts' print path: a paper of one line per tape line, named by
 * the titles (the receipt model carries only that name, as the paper is drawn instead).
 */
fun printTapes(context: Context, info: ShopInfo, tapes: List<ReadingTape>) {
    val blocks = tapes.flatMap { saidOf(it) }.map {
        val part = ReceiptPart("", emptyList(), it, false)
        ReceiptBlock.Line(ReceiptCell(listOf(part), 1, ReceiptAlign.LEFT, 100, ReceiptRule.NONE, ReceiptRule.NONE, ""), 0)
    }
    val name = tapes.joinToString(" ") { it.title }
    val paper = Receipt(0, name, "", null, 12, false, null, emptyList(), blocks)
    val receipt = ReceiptModel("", "", "", name, "", "", "", "", name, "", emptyList(), "", "", emptyList(),
        "", "", "", emptyList(), "", "", "", false, "", "", false)
    ReceiptPrint.print(context, paper, receipt, info)
}

/** One full-width line of mono tape text; line height is 1.3 times the size. */
@Composable
private fun Mono(
    text: String,
    bold: Boolean = false,
    center: Boolean = false,
    size: TextUnit = 12.5.sp,
    color: Color = Ink,
    spacing: TextUnit = TextUnit.Unspecified,
    modifier: Modifier = Modifier,
) {
    // Line height scales with size. 12.5 sp gives 16.25 sp, and 14 sp gives 18.2 sp.
    Text(
        text,
        modifier = modifier.fillMaxWidth(),
        color = color,
        fontSize = size,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        fontFamily = FontFamily.Monospace,
        letterSpacing = spacing,
        textAlign = if (center) TextAlign.Center else TextAlign.Start,
        lineHeight = size * 1.3f,
    )
}

/**
 * One report tape on a white card; the card describes itself by its
 * title and mark.
 */
@Composable
fun ReadingTapeView(
    tape: ReadingTape,
    tag: String,
    modifier: Modifier = Modifier,
) {
    val head = tape.head
    // This is empty both when there is no mark and when the mark's words are empty. Either way,
    // the mark line and the bracketed part of the card description are dropped.
    val markSaid = tape.mark?.let { ReadingWords.said(it) } ?: ""
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        contentColor = Ink,
        shadowElevation = 3.dp,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 18.dp, vertical = 16.dp)
                .testTag(tag)
                .semantics {
                    // Example: title "X" with mark words "Y" gives "X (Y)". With no mark it is
                    // just "X".
                    contentDescription =
                        if (markSaid.isNotEmpty()) "${tape.title} ($markSaid)" else tape.title
                },
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // The head, centered.
            Mono(head.name, bold = true, center = true, size = 14.sp)
            if (head.operated.isNotEmpty()) Mono("Operated by: ${head.operated}", center = true)
            Mono(head.address, center = true)
            Mono("${head.tinLabel}: ${none(head.tin)}", center = true)
            Mono("MIN: ${none(head.min)}", center = true)
            Mono("S/N: ${none(head.sn)}", center = true)
            if (head.terminal.isNotEmpty()) {
                Mono("POS Terminal No.: ${head.terminal}", center = true)
            }
            Mono(
                tape.title,
                bold = true,
                center = true,
                size = 14.sp,
                spacing = 0.6.sp,
                modifier = Modifier.padding(top = 10.dp, bottom = 6.dp).testTag("${tag}Title"),
            )
            // The mark, between the title and the ledger.
            if (markSaid.isNotEmpty()) {
                Mono(
                    markSaid,
                    bold = true,
                    center = true,
                    color = MarkInk,
                    spacing = 0.5.sp,
                    modifier = Modifier.padding(bottom = 6.dp).testTag("${tag}Mark"),
                )
            }

            // The ledger rows in tape order.
            for (line in tape.lines) {
                // Kinds are matched as plain strings. Any kind other than "rule" or "heading"
                // renders as a label/value pair, the same fallback saidOf uses.
                when (line.kind) {
                    "rule" -> Rule()
                    "heading" -> Mono(line.label, bold = true, modifier = Modifier.padding(top = 4.dp))
                    else -> TapePair(line)
                }
            }

            // The foot, muted and centered.
            Text(
                ReadingWords.said(tape.foot),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                color = Faint,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
            )
        }
    }
}

/**
 * One tape row: mono label left, mono value right. A value that was not
 * recorded is shown faint and says so to screen readers.
 */
@Composable
private fun TapePair(line: TapeLine) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 gives the label all width left after the value. A long label wraps while the
        // value stays at the end of the row.
        Text(
            line.label,
            modifier = Modifier.weight(1f),
            color = Ink,
            fontSize = 12.5.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 16.sp,
        )
        // This is non-null only for unrecorded lines, and it decides whether the value gets its
        // own description.
        val missing = if (line.notRecorded) {
            ModuleWords.l("rpos_bir_not_recorded")
        } else {
            null
        }
        // An unrecorded line still shows valueOf(line). Only the colour and the spoken description
        // change.
        Text(
            valueOf(line),
            color = if (line.notRecorded) Faint else Ink,
            fontSize = 12.5.sp,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.End,
            lineHeight = 16.sp,
            modifier = Modifier.then(
                if (missing != null) {
                    Modifier.semantics {
                        // Screen readers hear the value followed by the not-recorded phrase in
                        // brackets.
                        contentDescription = "${valueOf(line)} ($missing)"
                    }
                } else {
                    Modifier
                },
            ),
        )
    }
}

/** The dashed between-group rule of the printed tape. */
@Composable
private fun Rule() {
    // The canvas is 1 dp tall with 6 dp of padding above and below, so each rule takes 13 dp.
    Canvas(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).height(1.dp)) {
        // The line runs through the vertical middle, drawn as 3 dp dashes separated by 2 dp gaps.
        drawLine(
            color = RuleInk,
            start = Offset(0f, size.height / 2),
            end = Offset(size.width, size.height / 2),
            strokeWidth = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 2.dp.toPx())),
        )
    }
}
