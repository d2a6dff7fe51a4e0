/*
 * Draws the vertical more-actions icon, with the translated list_row_actions text, built from the
 * row's title, as its accessibility label.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.obrevik.posv3.Words

@Composable
internal fun CardMoreIcon(rowTitle: (Any?) -> String, row: Any?) {
    Icon(Icons.Filled.MoreVert, contentDescription = Words.t("list_row_actions", rowTitle(row)))
}
