package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A single-choice picker for a list. `narrows` marks one whose pick narrows
 * the rows rather than only reordering them.
 */
class ListPicker(
    val label: String,
    val icon: ImageVector,
    val options: List<Option<String>>,
    val chosen: String?,
    /** The test tag for the picker's controls. */
    val tag: String,
    val narrows: Boolean = false,
    val onChoose: (String) -> Unit
)
