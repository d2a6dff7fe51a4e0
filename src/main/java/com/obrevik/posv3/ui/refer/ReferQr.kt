package com.obrevik.posv3.ui.refer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/** Draws [text] as a QR code into a square of [size], dark ink on a
 *  white tile.  Draws nothing if the text can't be encoded. */
@Composable
fun ReferQr(
    text: String,
    size: Dp,
    label: String,
    modifier: Modifier = Modifier,
) {
    // Re-encodes only when text changes; a null encoding returns early, so nothing is drawn.
    val qr = remember(text) { QrDrawing.of(text) } ?: return
    Canvas(
        modifier = modifier
            .size(size)
            .testTag("ReferQr")
            .semantics {
                contentDescription = label
                role = Role.Image
            },
    ) {
        // Cell size from the shorter side, e.g. 200px over side 25 gives 8px.
        val c = this.size.minDimension / qr.side
        drawRect(Color.White)

        // Data modules (offset by a two-cell quiet zone) overlap their
        // neighbours slightly and round their corners, so touching cells
        // merge into one solid rounded mass.
        val dataPath = Path()
        for ((r, cc) in qr.cells) {
            dataPath.addRoundRect(
                RoundRect(
                    left = (cc + 2 - 0.01f) * c,
                    top = (r + 2 - 0.01f) * c,
                    right = (cc + 2 - 0.01f) * c + 1.02f * c,
                    bottom = (r + 2 - 0.01f) * c + 1.02f * c,
                    cornerRadius = CornerRadius(0.22f * c),
                ),
            )
        }
        // One path filled once, so overlapping cells don't double-draw.
        drawPath(dataPath, QrDrawing.INK)
        for ((er, ec) in qr.eyes) {
            val x = (ec + 2) * c
            val y = (er + 2) * c
            // The stroke of width c is centred on the path, so this ring covers 0..7c, one cell
            // thick.
            drawRoundRect(
                color = QrDrawing.INK,
                topLeft = Offset(x + 0.5f * c, y + 0.5f * c),
                size = Size(6f * c, 6f * c),
                cornerRadius = CornerRadius(1.8f * c),
                style = Stroke(width = c),
            )
            // Solid 3x3 centre, covering cells 2..5 of the eye.
            drawRoundRect(
                color = QrDrawing.INK,
                topLeft = Offset(x + 2f * c, y + 2f * c),
                size = Size(3f * c, 3f * c),
                cornerRadius = CornerRadius(c),
            )
        }
    }
}
