/*
 * Turns a Receipt into readable text and into a rendered paper strip. said maps each block to one
 * string, while buildPieces folds runs of consecutive Line blocks into a single left-aligned
 * paragraph and wraps every other block as its own piece carrying a bottom gap. ReceiptPaperView
 * builds those pieces once per receipt, stacks them top to bottom and overlays a rotated,
 * translucent VOID stamp when the receipt is voided.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptTable
import com.obrevik.posv3.ui.LightBrand

// Ink for the big diagonal VOID stamp.
private val VoidInk = LightBrand.Danger

/** What's printed, in order, as plain text. */
fun said(receipt: Receipt): List<String> = receipt.blocks.map { b ->
    when (b) {
        is ReceiptBlock.Line -> ReceiptWords.of(b.cell)
        is ReceiptBlock.Row -> b.cells.joinToString(" | ") { ReceiptWords.of(it) }
        is ReceiptBlock.VoidMark -> b.lines.joinToString(" / ") { ReceiptWords.of(it) }
        is ReceiptBlock.Barcode -> "barcode ${b.text}"
        is ReceiptBlock.Logo -> "logo ${b.file}"   // image, not text
    }
}

// ── Paper ─────────────────────────────────────────────────────────────────────

private sealed interface PaperPiece {
    /** A finished, freestanding piece — gets bottom padding between its neighbours. */
    data class Text(val id: String, val cell: ReceiptCell, val spaceBelow: Float) : PaperPiece
    /**
     * Rows come from the table itself, not from the Row block's cells.
     */
    data class Table(val uid: String, val table: ReceiptTable, val rows: List<ReceiptBlock.Row>, val spaceBelow: Float) : PaperPiece
    data class Bars(val id: String, val code: ReceiptBlock.Barcode, val spaceBelow: Float) : PaperPiece
    data class Void(val id: String, val mark: ReceiptBlock.VoidMark, val spaceBelow: Float) : PaperPiece

    companion object {
        fun of(r: Receipt): List<PaperPiece> = buildPieces(r)
    }
}

/**
 * Walks the blocks once, collecting Lines in textRun and emitting a piece whenever a run ends or
 * another block kind appears, so block order is preserved.
 */
private fun buildPieces(r: Receipt): List<PaperPiece> {
    val out = mutableListOf<PaperPiece>()
    // Swapped for a fresh list after each flush.
    var textRun = java.util.ArrayList<ReceiptBlock.Line>()

    /** Flush consecutive Lines into a single wrapping paragraph. */
    fun flushText(runId: String) {
        // An empty run adds nothing, so non-Line branches can call this unconditionally and their
        // "t$i" id is then never used.
        if (textRun.isEmpty()) return
        // Lines "A" and "B" become "A\nB". Bold and size come from the first line only.
        val cell = ReceiptCell(
            text = textRun.joinToString("\n") { it.cell.text },
            align = ReceiptCell.Align.Left,
            gapBelow = false,   // line breaks supply the vertical rhythm
            bold = textRun.first().cell.bold,
            size = textRun.first().cell.size,
        )
        // The gap below the paragraph is taken from the last line of the run.
        out.add(PaperPiece.Text(runId, cell, spaceBelow = textRun.last().cell.gapPt))
        textRun = java.util.ArrayList()
    }

    r.blocks.forEachIndexed { i, b ->
        when (b) {
            is ReceiptBlock.Line -> {
                textRun.add(b)
                // peek: if the NEXT block is also a Line, keep accumulating; else flush.
                val next = r.blocks.getOrNull(i + 1)
                // getOrNull returns null past the end, so a trailing Line flushes itself. For
                // Lines at 0–2 followed by a Row at 3, the flush happens at i=2 with id "t2", and
                // the Row's own flush then finds the run empty.
                if (next !is ReceiptBlock.Line) flushText("t$i")
            }
            is ReceiptBlock.Row -> { flushText("t$i")
                // The gap is the last cell's gapPt, or 0 for a Row with no cells.
                out.add(PaperPiece.Table("tb$i", b.table, b.table.rows, b.cells.lastOrNull()?.gapPt ?: 0f)) }
            is ReceiptBlock.Barcode -> { flushText("t$i")
                // Barcodes always get zero gap below.
                out.add(PaperPiece.Bars("bc$i", b, 0f)) }
            is ReceiptBlock.VoidMark -> { flushText("t$i")
                out.add(PaperPiece.Void("v$i", b, b.lines.lastOrNull()?.gapPt ?: 0f)) }
            // Logo → placeholder.
            is ReceiptBlock.Logo -> { flushText("t$i")
                // A logo is drawn as a centred diamond with a fixed 6-unit gap.
                out.add(PaperPiece.Text("logo$i", ReceiptCell("◆", align = ReceiptCell.Align.Center), 6f)) }
        }
    }
    flushText("tail")
    return out
}

/**
 * Renders the whole receipt as one paper strip.
 * The diagonal VOID stamp floats dead-centre over it when [Receipt.voided].
 */
@Composable
fun ReceiptPaperView(receipt: Receipt, modifier: Modifier = Modifier) {
    // Font sizes under 10 are raised to 10, so 8 becomes 10f.
    val base = receipt.fontSize.coerceAtLeast(10L).toFloat()
    // Pieces are rebuilt only when the receipt changes by equality, not on every recomposition.
    val pieces = remember(receipt) { PaperPiece.of(receipt) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Gaps are truncated by toInt, so 2.7 becomes 2.dp.
            for (p in pieces) when (p) {
                is PaperPiece.Text -> CellText(p.cell, base, Modifier.fillMaxWidth().padding(bottom = p.spaceBelow.toInt().dp))
                is PaperPiece.Table -> Box(Modifier.padding(bottom = p.spaceBelow.toInt().dp)) { TableView(p.table, p.rows, base) }
                is PaperPiece.Bars -> BarcodeView(p.code)
                is PaperPiece.Void -> Box(Modifier.padding(bottom = p.spaceBelow.toInt().dp)) { VoidView(p.mark) }
            }
        }
        // The stamp is declared after the Column, so it is drawn on top, centred in the Box.
        if (receipt.voided) {
            // It is tilted 28 degrees counter-clockwise at 18% opacity, so the printed content
            // stays readable beneath it.
            Text("VOID", modifier = Modifier.align(Alignment.Center).rotate(-28f),
                color = VoidInk.copy(alpha = 0.18f), fontSize = 64.sp,
                fontWeight = FontWeight.Black, letterSpacing = 12.sp)
        }
    }
}

/** Converts a size in dp to sp at the current density. */
@Composable
private fun px(size: Float): TextUnit = with(LocalDensity.current) { size.dp.toSp() }
