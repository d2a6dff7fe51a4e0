package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One form action button. The icon defaults to Save.
 */
class FormButton(
    val label: String,
    val icon: ImageVector = Icons.Filled.Save,
    val enabled: Boolean = true,
    val tag: String? = null,
    val onClick: () -> Unit,
)
