package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceiptAlign
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptTable

private val Ink = Color.Black

/**
 * One receipt cell: its parts in bold or normal weight, sized relative to [textScale]
 * and aligned per cell.
 */
@Composable
private fun CellText(cell: ReceiptCell, textScale: Float, modifier: Modifier = Modifier, color: Color = Ink) {
    val ann = buildAnnotatedString {
        for (part in cell.parts) {
            withStyle(SpanStyle(fontWeight = if (part.bold) FontWeight.Bold else FontWeight.Normal)) {
                append(ReceiptWords.of(part))
            }
        }
    }
    // Cell size is a percentage of `textScale`, so size 150 at scale 10 passes 15 to px.
    val fontSize = px(cell.size * textScale / 100f)
    Text(ann, color = color, fontSize = fontSize, modifier = modifier,
        lineHeight = fontSize * 1.3f,
        textAlign = when (cell.align) { ReceiptAlign.CENTER -> TextAlign.Center; ReceiptAlign.RIGHT -> TextAlign.End; else -> TextAlign.Start })
}

@Composable
private fun TableView(table: ReceiptTable?, rows: List<ReceiptBlock.Row>, textScale: Float) {
    // Column count is the larger of the declared columns and the widest row, where each cell
    // counts at least 1. `rows` must be non-empty, because maxOf throws on an empty list.
    val cols = maxOf(table?.columns?.size ?: 1, rows.maxOf { r -> r.cells.sumOf { maxOf(1L, it.span) }.toInt() })
    val centered = table?.centered == true
    // Columns past the declared list get a 0% width and are flagged in `untracked`.
    val widthsPct = (0 until cols).map { c -> if (table != null && c < table.columns.size) table.columns[c].toFloat() else 0f }
    val untracked = (0 until cols).map { c -> table != null && c >= table.columns.size }

    // One Place per cell; spans are clipped to the right edge.
    val places = remember(rows, cols) {
        val ps = mutableListOf<Place>()
        rows.forEachIndexed { r, row ->
            var c = 0
            for (cell in row.cells) {
                if (c >= cols) break
                // A span is at least 1 and is cut to the columns left. For example, with 4 columns
                // and c = 3, a span of 3 becomes 1.
                val span = minOf(maxOf(1, cell.span.toInt()), cols - c)
                ps.add(Place(r, c, span, cell))
                c += span
            }
        }
        ps
    }

    val widthFrac = table?.width ?: 100L
    val frag = Modifier
        .padding(top = (table?.spaceAbove ?: 0L).toInt().dp, bottom = (table?.spaceBelow ?: 0L).toInt().dp)
    val body = @Composable { m: Modifier -> tableViewLambda4(cols, untracked, widthsPct, centered, places, rows, textScale, m) }
    when {
        centered -> Box(frag.fillMaxWidth(), contentAlignment = Alignment.TopCenter) { body(Modifier) }
        // A width of 1–99 splits the row by weight, so 60 gives the table 60 and the spacer 40. A
        // missing width, 0, or 100 and above fills the whole row.
        widthFrac in 1L..99L -> Row(frag.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            body(Modifier.weight(widthFrac.toFloat()))
            Spacer(Modifier.weight((100L - widthFrac).toFloat()))
        }
        else -> body(frag.fillMaxWidth())
    }
}
