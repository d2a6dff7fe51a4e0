package com.obrevik.posv3.ui.cashups

import androidx.compose.ui.unit.Dp

/**
 * One table column: its key, width, and whether it aligns to the end.
 */
private class Col(
    val key: String,
    val width: Dp,
    val end: Boolean = false,
)
