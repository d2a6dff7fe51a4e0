/*
 * Describes one office or account tool: its id, word keys, icon and Compose body, which takes the
 * Session.
 */
package com.obrevik.posv3.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session

class OfficeOwnPage(
    val id: String,
    val nameKey: String,
    val descKey: String,
    val icon: ImageVector,
    val page: @Composable (Session) -> Unit,
) {
    /**
     * Looked up through Words on every read and never stored.
     */
    val name get() = Words.line(nameKey)
}
