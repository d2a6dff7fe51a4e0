package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One action made available once rows are ticked. [onClick] is handed the
 * selected ids. [enabled] says whether the action may be taken for a selection;
 * by default any non-empty selection.
 */
class TickedAction(
    val name: String,
    val icon: ImageVector,
    val tag: String,
    val danger: Boolean = false,
    val enabled: (List<Long>) -> Boolean = { it.isNotEmpty() },
    val onClick: (List<Long>) -> Unit,
)
