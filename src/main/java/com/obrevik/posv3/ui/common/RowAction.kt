package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

/** A per-row quick action shown as an icon. */
class RowAction<T>(val name: String, val icon: ImageVector, val tag: String, val onClick: (T) -> Unit)
