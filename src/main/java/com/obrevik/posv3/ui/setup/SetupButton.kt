package com.obrevik.posv3.ui.setup

import androidx.compose.ui.graphics.vector.ImageVector

/** One bar button; [tag] names it. */
class SetupButton(val label: String,
                  val icon: ImageVector,
                  val enabled: Boolean = true,
                  val tag: String,
                  val onClick: () -> Unit)
