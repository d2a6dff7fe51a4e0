/*
 * Supplies the back and next arrow icons for the setup bar's buttons.
 */
package com.obrevik.posv3.ui.setup

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.ui.graphics.vector.ImageVector

object SetupIcons {
    /**
     * Auto-mirrored arrows flip in right-to-left layouts, and each getter reads the library icon
     * on every access.
     */
    val back: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val next: ImageVector get() = Icons.AutoMirrored.Filled.ArrowForward
}
