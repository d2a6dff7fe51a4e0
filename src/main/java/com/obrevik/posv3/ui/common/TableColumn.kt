package com.obrevik.posv3.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * One column of a table: what the column holds and how a row's value shows in it.
 *
 * [width] is the column's width, or null for none. [end] aligns the cell to the end.
 * [sortKey] is what the rows are ordered by when the header is tapped; a null sort
 * key is a plain label. [wideOnly] marks a column shown only on wide screens. The
 * flags pick how the cell is set: [strong] bold text, [muted] secondary text,
 * [alert] red text for a row it holds for, [accent] accent text, and [under] an
 * extra line drawn beneath the main cell. [text] is how a row shows up in this
 * column.
 */
class TableColumn<T>(
    val title: String,
    val width: Dp? = null,
    val end: Boolean = false,
    val sortKey: String? = null,
    val wideOnly: Boolean = false,
    val strong: Boolean = false,
    val muted: Boolean = false,
    val alert: (T) -> Boolean = { false },
    val accent: Boolean = false,
    val under: (@Composable (T) -> Unit)? = null,
    val text: (T) -> String,
)
