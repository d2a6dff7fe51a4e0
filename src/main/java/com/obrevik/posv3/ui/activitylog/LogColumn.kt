package com.obrevik.posv3.ui.activitylog

import androidx.compose.ui.unit.Dp

/**
 * Sizing of one column of the activity log table: its key, its width and the share of the free
 * space it takes on a wide screen.
 */
internal class LogColumn(
    val key: String,
    val width: Dp,
    /** Weight of this column when the free width is shared out. */
    val share: Float = 1f,
    /** A column shown only in wide mode. */
    val wideOnly: Boolean = false,
)
