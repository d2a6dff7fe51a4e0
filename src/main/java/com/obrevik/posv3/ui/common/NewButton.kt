package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.graphics.vector.ImageVector

/** A button for creating a new entry, with its label, icon and test tag. */
class NewButton(
    val name: String,
    val icon: ImageVector = Icons.Filled.Add,
    val tag: String = "NewButton",
    val onClick: () -> Unit
)
