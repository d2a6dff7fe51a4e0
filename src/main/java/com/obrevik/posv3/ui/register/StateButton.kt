/*
 * Plain holder for one button: icon, label text, click action, and main flag that defaults to
 * false.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.ui.graphics.vector.ImageVector

internal class StateButton(
    val icon: ImageVector,
    val words: String,
    val onClick: () -> Unit,
    val main: Boolean = false,
)
