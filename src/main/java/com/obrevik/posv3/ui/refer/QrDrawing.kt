package com.obrevik.posv3.ui.refer

import androidx.compose.ui.graphics.Color
import com.obrevik.pos.core.QrMatrix
import com.obrevik.pos.core.qrCode

/**
 * Which cells are lit in a QR drawing. The three finder "eyes" are left
 * out of [cells]; [eyes] holds their top-left corners so they can be
 * painted separately.
 */
class QrDrawing(val matrix: QrMatrix) {
    /**
     * Matrix width plus the quiet margin on both sides, e.g. a 21-cell matrix gives 25.
     */
    val side: Int = matrix.size.toInt() + QUIET * 2
    val cells: List<Pair<Int, Int>> =
        buildList {
            val n = matrix.size.toInt()
            for (r in 0 until n) {
                for (c in 0 until n) {
                    // dark is one flat row-major list, so cell (r, c) sits at r * n + c.
                    if (!eye(r, c, n) && matrix.dark[r * n + c]) add(r to c)
                }
            }
        }
    /**
     * Top-left, top-right and bottom-left corners, e.g. n = 21 gives (0,0), (0,14), (14,0).
     */
    val eyes: List<Pair<Int, Int>> =
        matrix.size.toInt().let { n -> listOf(0 to 0, 0 to (n - 7), (n - 7) to 0) }

    companion object {
        const val QUIET = 2 // white margin around the code, in cells
        val INK = Color(0xFF0F172A) // dark ink for the lit cells

        /** Null when the text can't be encoded. */
        fun of(text: String): QrDrawing? = runCatching { QrDrawing(qrCode(text)) }.getOrNull()

        /** True for a cell inside one of the three 7×7 finder squares. */
        fun eye(
            r: Int,
            c: Int,
            n: Int,
        ): Boolean = (r < 7 && c < 7) || (r < 7 && c >= n - 7) || (r >= n - 7 && c < 7)
    }
}
