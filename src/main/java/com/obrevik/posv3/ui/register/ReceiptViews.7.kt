package com.obrevik.posv3.ui.register

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.posv3.ui.lightBrand

private val Ink = Color.Black
private val Paper = Color.White

/** A barcode: the bars (pairs of start and width, in modules) drawn two units
 * per module, scaled down as a whole to fit the available width. */
@Composable
private fun BoxWithConstraintsScope.BarcodeContent(barcode: ReceiptBlock.Barcode) {
    // Each module spans two units, so the barcode is twice its module count wide; 95 modules give
    // 190 units.
    val total = (barcode.modules shl 1).toFloat()
    // Scale is capped at 1, so a barcode only ever shrinks. 190 units in a 150 dp box give about
    // 0.79.
    val scale = minOf(1f, maxWidth.value / total)
    Canvas(
        Modifier
            .size((total * scale).dp, (barcode.height * scale).dp)
            .semantics { contentDescription = barcode.text }   // readable by talkback
    ) {
        // This is one unit in canvas pixels, which is half a module.
        val moduleW = size.width / total
        // The white fill comes first so the gaps between bars stay white under the bars drawn
        // next.
        drawRect(Paper)
        // Bars are read in pairs. A trailing unpaired value is skipped, and an empty list draws
        // nothing.
        for (i in 0 until barcode.bars.size - 1 step 2) {
            // Converted to Long before doubling, so the shift is done in Long.
            val start = barcode.bars[i].toLong() shl 1
            val width = barcode.bars[i + 1].toLong() shl 1
            drawRect(
                Ink,
                topLeft = Offset(start * moduleW, 0f),
                size = Size(width * moduleW, size.height),
            )
        }
    }
}

private val VoidInk = lightBrand.danger

/** The void mark: its lines centered inside a double border. */
@Composable
private fun VoidView(mark: ReceiptBlock.VoidMark) {
    // The 1 dp padding between the two borders leaves the gap that makes the border look double.
    Box(
        Modifier.fillMaxWidth().padding(bottom = 10.dp)
            .border(1.dp, VoidInk).padding(1.dp)
            .border(1.dp, VoidInk).padding(horizontal = 8.dp, vertical = 6.dp),
    ) { Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
        for (cell in mark.lines) {
            // Cells of size 200 or more get the large, heavy, spaced style.
            val big = cell.size >= 200L
            Text(
                ReceiptWords.of(cell),
                color = VoidInk,
                fontSize = px(if (big) 26f else 13f),
                fontWeight = if (big) FontWeight.Black else FontWeight.Normal,
                letterSpacing = if (big) 6.sp else 0.sp,
                modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
            )
        }
    } }
}
