package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

/** A surface's extended floating action button. */
class OfficeFab(
    val text: String,
    val icon: ImageVector,
    val tag: String,
    val onClick: () -> Unit
)
