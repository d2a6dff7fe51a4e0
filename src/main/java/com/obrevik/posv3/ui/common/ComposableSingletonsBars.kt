/*
 * Holds one shared button content for a retry action, which pairs the refresh icon with the text
 * returned for the try_again key inside a button row.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words

object ComposableSingletonsBarsKt {
    val barsTryAgainButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Refresh, Words.t("try_again"))
        }
}
