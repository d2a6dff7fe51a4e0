/*
 * Provides up and down arrow icons for reorder controls. Both have null descriptions, so
 * accessibility services treat them as decorative and any meaning must come from the surrounding
 * control.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsReorderKt {
    val reorderUpIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.ArrowUpward, contentDescription = null)
        }

    val reorderDownIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.ArrowDownward, contentDescription = null)
        }

}
