package com.obrevik.posv3.ui.cashups

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Resize thresholds (dp) for the content column. Each column is hidden until its width is
 * reached. Read from the measured constraints Dp in the screen. */
internal data class CashupColumns(val closedOn: Boolean, val wide: Boolean, val full: Boolean) {
    companion object {
        /**
         * Inclusive, nested thresholds: 1500.dp gives closedOn and wide true but full false.
         */
        fun of(width: androidx.compose.ui.unit.Dp) = CashupColumns(
            closedOn = width >= 1160.dp,
            wide = width >= 1440.dp,
            full = width >= 1760.dp,
        )
    }
}
