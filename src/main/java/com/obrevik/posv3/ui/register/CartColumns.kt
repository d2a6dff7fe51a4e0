package com.obrevik.posv3.ui.register

import androidx.compose.ui.unit.dp

// ── column grammar ──────────────────────────────────────────────────────
/** Column widths + gap for the cart table; compact drops the number column. */
data class CartColumns(val compact: Boolean) {
    /**
     * Zero width in compact mode, so the number column takes no space.
     */
    val delete = 48.dp
    val number = if (compact) 0.dp else 104.dp
    val price = 100.dp
    val qty = 152.dp
    val discount = 168.dp
    val total = 100.dp
    val gap = 8.dp
}
