/*
 * Builds a receipt picture as a vertical stack of pieces, each a drawing closure with a top offset
 * and a height, from either a designed Receipt (template) or the plain ReceiptModel (body). The
 * factory of picks the path and scales layout units to the target width. Every builder step
 * appends through add, which places a piece at the current bottom, or gap, which leaves blank
 * space, so the order of calls fixes each piece's vertical position. draw replays the pieces
 * translated to their tops and then paints the overlays across the whole picture, while cutBefore
 * lets a caller split the paper between pieces.
 */
package com.obrevik.posv3.ui.register

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.StyleSpan

import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.ReceiptAlign
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptRule
import com.obrevik.pos.core.ReceiptTable
import com.obrevik.posv3.Words

import kotlin.math.ceil

/**
 * The printed paper as a list of vector drawing pieces. Two shapes in, one picture: a designed
 * [Receipt], or the plain [ReceiptModel].
 */
class ReceiptDrawing private constructor(val width: Float) {
    /**
     * Running bottom of the picture; only add and gap advance it, so once building ends it is the
     * total paper height.
     */
    var height = 0f
        private set

    /**
     * top is the paper y where the piece starts; draw translates the canvas there first, so each
     * closure draws from y = 0.
     */
    private class Piece(val top: Float, val height: Float, val draw: (Canvas) -> Unit)

    private val pieces = mutableListOf<Piece>()
    /**
     * Overlays run after every piece, untranslated, and so can use the final height.
     */
    private val overlays = mutableListOf<(Canvas) -> Unit>()

    /**
     * Pieces land in call order at increasing tops and never overlap, though a gap may separate
     * them.
     */
    private fun add(pieceHeight: Float, draw: (Canvas) -> Unit) {
        pieces += Piece(height, pieceHeight, draw)
        height += pieceHeight
    }

    /**
     * No piece covers a gap, so cutBefore may cut anywhere inside one.
     */
    private fun gap(h: Float) { height += h }

    /** A cut this high, in paper coordinates — never through the middle of a piece. */
    fun cutBefore(limit: Float): Float {
        if (limit >= height) return height
        // Comparisons are strict: with pieces at top 0 (height 30) and top 30 (height 40), a limit
        // of 50 lies inside the second and gives 30, while a limit of exactly 30 is returned
        // unchanged.
        return pieces.firstOrNull { it.top < limit && it.top + it.height > limit }?.top ?: limit
    }

    fun draw(canvas: Canvas) {
        for (piece in pieces) {
            canvas.save()
            canvas.translate(0f, piece.top)
            piece.draw(canvas)
            canvas.restore()
        }
        // Marks that stand over the body beneath, not in the piece list.
        for (overlay in overlays) overlay(canvas)
    }

    private fun template(receipt: Receipt, scale: Float) {
        // Base size is floored at 10 before scaling, and cell sizes are percentages of it:
        // fontSize 12, scale 1.5 and cell size 150 give 18 and then 27.
        val base = maxOf(10L, receipt.fontSize) * scale
        for (piece in PaperPiece.of(receipt)) {
            when (piece) {
                is PaperPiece.Text -> {
                    val layout = layout(spanned(piece.cell), paint(base * piece.cell.size / 100f), width, alignOf(piece.cell.align))
                    add(layout.height.toFloat()) { layout.draw(it) }
                    gap(piece.spaceBelow * scale)
                }
                is PaperPiece.Table -> table(piece.table, piece.rows, base, scale)
                is PaperPiece.Bars -> barcode(piece.code, scale)
                is PaperPiece.Void -> voidMark(piece.mark, scale)
            }
        }
        // The closure reads height when drawn, so the rotated word sits at the centre of the
        // finished paper.
        if (receipt.voided) overlays.add { c ->
            val mark = paint(64f * scale, 0x2EE11D48)
            mark.typeface = Typeface.DEFAULT_BOLD; mark.textAlign = Paint.Align.CENTER
            c.save()
            c.rotate(-28f, width / 2f, height / 2f)
            c.drawText("VOID", width / 2f, height / 2f, mark)
            c.restore()
        }
    }

    /** Column x positions, centring, column spans, and hard rules from the receipt itself. */
    private fun table(table: ReceiptTable?, rows: List<ReceiptBlock.Row>, base: Float, scale: Float) {
        val declared = table?.columns?.size ?: 1
        // Columns are the larger of the declared count and the widest row's span total, each span
        // counted as at least 1: declared 2 and a row with spans 1 and 2 give 3.
        val columns = maxOf(declared, rows.maxOf { row -> row.cells.sumOf { maxOf(1L, it.span) }.toInt() })
        val centred = table?.centered == true
        val tableWidth = if (table != null && table.width in 1L..99L) width * table.width / 100f else width
        val inset = 3f * scale
        val rowRuleWeight = 2f * scale

        data class Cell(val row: Int, val column: Int, val span: Int, val cell: ReceiptCell)

        val cells = mutableListOf<Cell>()
        rows.forEachIndexed { rowIndex, row ->
            var column = 0
            for (cell in row.cells) {
                if (column >= columns) break
                // A span is clipped to the columns still free in its row, and cells past the last
                // column are dropped.
                val span = minOf(maxOf(1, cell.span.toInt()), columns - column)
                cells += Cell(rowIndex, column, span, cell)
                column += span
            }
        }

        val cellWidth = FloatArray(columns)
        for (c in 0 until columns) {
            val declaredWidth = if (table != null && c < table.columns.size) table.columns[c] else 0L
            // Columns beyond the declared list have no declared width, so they are sized by their
            // content, like auto columns.
            // When the table is centred, declared widths are ignored and every column is sized by
            // its content.
            if (declaredWidth > 0L && !centred) continue // assigned below, as a share of the free width
            // An auto column is as wide as its widest single-span cell.
            val own = cells.filter { it.column == c && it.span == 1 }
            cellWidth[c] = own.maxOfOrNull {
                // Measured unwrapped, plus the inset on both sides and one extra unit.
                StaticLayout.getDesiredWidth(spanned(it.cell), paint(it.cell.size * base / 100f)) + inset * 2 + 1f
            } ?: 0f
        }
        // Auto columns that overflow the table shrink in proportion.
        val wanted = cellWidth.sum()
        if (wanted > tableWidth) {
            // Example: auto widths 200 and 300 in a 400-wide table become 160 and 240.
            for (c in cellWidth.indices) cellWidth[c] = cellWidth[c] * tableWidth / wanted
        }
        // Declared columns share the width the auto columns leave free.
        if (!centred && table != null) {
            val declaredColumns = (0 until minOf(columns, table.columns.size)).filter { table.columns[it] > 0L }
            val total = declaredColumns.sumOf { table.columns[it] }.toFloat()
            if (total > 0f) {
                val free = maxOf(0f, tableWidth - cellWidth.sum())
                // Example: table 400, auto columns 100, declared values 1 and 3 split the free 300
                // into 75 and 225; if the auto columns already fill the table, declared columns
                // get zero width.
                for (c in declaredColumns) cellWidth[c] = free * table.columns[c].toFloat() / total
            }
        }
        val positions = FloatArray(columns + 1)
        for (c in 0 until columns) positions[c + 1] = positions[c] + cellWidth[c]
        // Only a centred table is offset; otherwise it starts at x 0 even when narrower than the
        // paper.
        val start = if (centred) (width - positions[columns]) / 2f else 0f

        // Table spacing applies only when a table description exists.
        gap(table?.spaceAbove?.times(scale) ?: 0f)
        for (r in rows.indices) {
            // The row is as tall as its tallest occupant, and swells for the rules above
            // and below.
            val placed = cells.filter { it.row == r }
            val laid = placed.map { cell ->
                val len = positions[cell.column + cell.span] - positions[cell.column]
                val above = if (cell.cell.ruleAbove == ReceiptRule.NONE) 0f else rowRuleWeight
                val below = if (cell.cell.ruleBelow == ReceiptRule.NONE) 0f else rowRuleWeight
                // Each cell wraps within its span's width less both insets, and carries its own
                // above and below rule weights.
                Triple(cell, layout(spanned(cell.cell), paint(cell.cell.size * base / 100f), len - inset * 2, alignOf(cell.cell.align)), above to below)
            }
            // The row takes the tallest cell including that cell's own rules; an empty row is zero
            // high.
            val rowHeight = laid.maxOfOrNull { (_, layout, rules) -> layout.height + inset * 2 + rules.first + rules.second } ?: 0f
            add(rowHeight) { canvas ->
                for ((cell, layout, rules) in laid) {
                    val x0 = positions[cell.column] + start
                    val len = positions[cell.column + cell.span] - positions[cell.column]
                    canvas.save()
                    // Text is pushed below the cell's top rule and inset.
                    canvas.translate(x0 + inset, rules.first + inset)
                    layout.draw(canvas)
                    canvas.restore()
                    rule(canvas, cell.cell.ruleAbove, x0, len, 0f, scale)
                    // The bottom rule is asked for at rowHeight; rule pulls it up by half a stroke
                    // so it stays inside the piece.
                    rule(canvas, cell.cell.ruleBelow, x0, len, rowHeight, scale)
                }
            }
        }
        gap(table?.spaceBelow?.times(scale) ?: 0f)
    }

    private fun rule(canvas: Canvas, rule: ReceiptRule, x0: Float, len: Float, y: Float, scale: Float) {
        if (rule == ReceiptRule.NONE) return
        // THIN strokes 1 × scale; every other visible kind, DASHED included, strokes 2 × scale.
        val p = Paint(Paint.ANTI_ALIAS_FLAG); p.color = INK; p.strokeWidth = if (rule == ReceiptRule.THIN) 1f * scale else 2f * scale
        // Dashes are three strokes long with two-stroke gaps.
        if (rule == ReceiptRule.DASHED) p.pathEffect = DashPathEffect(floatArrayOf(3f * p.strokeWidth, p.strokeWidth * 2f), 0f)
        // A line at the top edge moves down half a stroke and any other moves up, so the stroke is
        // never clipped by the piece bounds.
        val lineY = if (y == 0f) p.strokeWidth / 2 else y - p.strokeWidth / 2
        canvas.drawLine(x0, lineY, x0 + len, lineY, p)
    }

    /** The bars, drawn as filled runs: each pair in the list is a start and a length in modules. */
    private fun barcode(code: ReceiptBlock.Barcode, scale: Float) {
        val needed = code.modules * 2 * scale
        // Never wider than the roll.
        val shrink = minOf(1f, width / needed)
        val unit = 2f * scale * shrink
        // Height shrinks by the same factor, keeping the code's proportions.
        val barHeight = code.height * scale * shrink
        gap(10f * scale)
        add(barHeight) { canvas ->
            val ink = Paint()
            ink.color = INK
            // Centred using the shrunk total width.
            val startX = (width - needed * shrink) / 2f
            var i = 0
            // Values are read in start and length pairs; an odd trailing value is skipped.
            while (i + 1 < code.bars.size) {
                canvas.drawRect(startX + code.bars[i] * unit, 0f, startX + (code.bars[i] + code.bars[i + 1]) * unit, barHeight, ink)
                i += 2
            }
        }
    }

    /** A void mark is a double-edged box around its lines. */
    private fun voidMark(mark: ReceiptBlock.VoidMark, scale: Float) {
        val clearance = 10f * scale
        val lineWidth = width - clearance * 2
        val layouts = mark.lines.map { cell ->
            val p = paint(if (cell.size >= 200L) 26f * scale else 13f * scale, VOID_INK)
            if (cell.size >= 200L) p.typeface = Typeface.DEFAULT_BOLD
            // Lines wrap inside the clearance on both sides and are centred.
            layout(ReceiptWords.of(cell), p, lineWidth, Layout.Alignment.ALIGN_CENTER)
        }
        val textHeight = layouts.sumOf { it.height }
        // The 16 × scale splits into 8 above the text, where drawing starts, and 8 below.
        val boxHeight = textHeight + 16f * scale
        add(boxHeight) { canvas ->
            val edge = Paint(Paint.ANTI_ALIAS_FLAG)
            edge.color = VOID_INK
            edge.style = Paint.Style.STROKE
            edge.strokeWidth = scale
            canvas.drawRect(0f, 0f, width, boxHeight, edge)
            // A second rectangle 2 × scale inside the first forms the double edge.
            canvas.drawRect(2f * scale, 2f * scale, width - 2f * scale, boxHeight - 2f * scale, edge)
            var y = 8f * scale
            for (l in layouts) {
                canvas.save()
                canvas.translate(clearance, y)
                l.draw(canvas)
                canvas.restore()
                y += l.height
            }
        }
        gap(10f * scale)
    }

    // The built-in design, used when there is no designed template.
    private fun body(receipt: ReceiptModel, scale: Float) {
        // Base text size; small text is 85 percent of it.
        val size = 14f * scale
        fun text(text: String, align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL, bold: Boolean = false, small: Boolean = false, above: Float = 0f) {
            // An empty string adds nothing, not even its gap above.
            if (text.isEmpty()) return; gap(above * scale)
            val p = paint(if (small) size * 0.85f else size); if (bold) p.typeface = Typeface.DEFAULT_BOLD
            val lay = layout(text, p, width, align); add(lay.height.toFloat()) { lay.draw(it) }
        }
        fun line(above: Float = 0f) { gap(above * scale)
            // Six units tall, with the solid bar running from 2 to 4 units down.
            add(2f * scale + 4f * scale) {
                val ink = Paint()
                ink.color = INK
                it.drawRect(0f, 2f * scale, width, 4f * scale, ink)
            }
        }
        fun columns(item: String, price: String, qty: String, amount: String, bold: Boolean = false, small: Boolean = false, solo: Boolean = false) {
            val p = paint(if (small) size * 0.85f else size); if (bold) p.typeface = Typeface.DEFAULT_BOLD
            // The width is cut into fifths: the item takes the first two (four when solo), and
            // price, quantity and amount start at the second, third and fourth fifth.
            val gap = width / 5f; val margin = 4f * scale
            val first = layout(item, p, (if (solo) 4 else 2) * gap - margin, Layout.Alignment.ALIGN_NORMAL)
            val col = (if (solo) listOf(amount to 4) else listOf(price to 2, qty to 3, amount to 4)).map { (text, at) ->
                at to layout(text, p, gap - margin, Layout.Alignment.ALIGN_OPPOSITE)
            }
            // Row height is the tallest column plus the margin, and content is drawn 2 × scale
            // down.
            add(maxOf(first.height, col.maxOf { it.second.height }) + margin) { c ->
                c.save(); c.translate(0f, 2f * scale); first.draw(c); c.restore()
                // Each right-aligned column is shifted by the margin, so with width gap − margin
                // its right edge lands on the next fifth boundary.
                col.forEach { (at, l) -> c.save(); c.translate(at * gap + 4f * scale, 2f * scale); l.draw(c); c.restore() }
            }
        }
        // The call order below is the printed order, top to bottom.
        text(receipt.company, Layout.Alignment.ALIGN_CENTER, bold = true)
        text(receipt.address, Layout.Alignment.ALIGN_CENTER)
        text(receipt.phone, Layout.Alignment.ALIGN_CENTER)
        text(receipt.title, Layout.Alignment.ALIGN_CENTER, bold = true, above = 8f)
        text(receipt.time, Layout.Alignment.ALIGN_CENTER)
        text(receipt.customer, above = 12f); text(receipt.buyerId)
        text(receipt.cashier, above = 12f); text(receipt.number, bold = true)
        text(receipt.documentNumbers)
        line(12f); columns(Words.t("col_item"), Words.t("col_price"), Words.t("col_qty"), Words.t("receipt_amount"), bold = true); line()
        receipt.rows.forEach { row ->
            if (row.wide) text(row.left)
            else columns(row.left, row.price, row.quantity, row.amount, small = row.note, solo = row.note)
        }
        text(receipt.specialNote, small = true, above = 8f)
        text(receipt.vatExempt, Layout.Alignment.ALIGN_OPPOSITE, above = 8f)
        receipt.taxes.forEach { text(it.label, Layout.Alignment.ALIGN_OPPOSITE) }
        line(8f)
        text("${receipt.totalLabel} ${receipt.itemsText}   ${receipt.totalText}", bold = true)
        receipt.payments.forEach { text("${it.label}   ${it.amount}") }
        line(8f)
        text("${receipt.changeLabel}   ${receipt.changeText}", bold = true)
        text(receipt.returnPolicy, Layout.Alignment.ALIGN_CENTER, above = 16f)
        // The first two lines are bold, later ones small, and only the first gets space above.
        receipt.notOfficial.forEachIndexed { i, line -> text(line, Layout.Alignment.ALIGN_CENTER, bold = i < 2, small = i >= 2, above = if (i == 0) 12f else 0f) }
        // Bottom padding is rounded up.
        gap(ceil(8f * scale))
    }

    companion object {
        fun of(paper: Receipt?, receipt: ReceiptModel, width: Float): ReceiptDrawing {
            val drawing = ReceiptDrawing(width)
            // Layout units are for a paper 392 wide, scaled to the given width.
            val scale = width / 392f
            // A designed paper wins; the model is then not read.
            if (paper != null) drawing.template(paper, scale) else drawing.body(receipt, scale)
            return drawing
        }

        private const val INK = 0xFF000000.toInt()
        private const val VOID_INK = 0xFFE11D48.toInt()

        private fun paint(size: Float, color: Int = INK) =
            TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; this.color = color }

        private fun spanned(cell: ReceiptCell): CharSequence {
            val text = SpannableStringBuilder()
            cell.parts.forEach { part ->
                val at = text.length; text.append(ReceiptWords.of(part))
                // Bold parts get a bold span over their own appended range only.
                if (part.bold) text.setSpan(StyleSpan(Typeface.BOLD), at, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return text
        }

        private fun layout(text: CharSequence, paint: TextPaint, width: Float, align: Layout.Alignment) =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(1, width.toInt()))
                .setAlignment(align).setLineSpacing(0f, 1.15f).build()

        /**
         * Alignments other than CENTER and RIGHT map to ALIGN_NORMAL.
         */
        private fun alignOf(a: ReceiptAlign) = when (a) {
            ReceiptAlign.CENTER -> Layout.Alignment.ALIGN_CENTER
            ReceiptAlign.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
    }
}
