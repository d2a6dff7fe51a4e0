package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.vector.ImageVector

/** A pending question: Yes runs [onYes]. */
data class Question(val title: String, val message: String, val yes: String, val yesIcon: ImageVector = Icons.Filled.Check, val danger: Boolean = false, val onYes: () -> Unit)
