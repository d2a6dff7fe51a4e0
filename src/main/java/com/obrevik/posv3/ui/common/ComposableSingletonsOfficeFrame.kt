/*
 * Holds shared button contents for an office web frame: open-in-web, retry and refresh actions,
 * plus an empty slot filler. Each button is a RowScope lambda that pairs an icon with keyed text.
 * Three values render identically, with the open icon and office_web_open, and differ only in
 * name.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words

object ComposableSingletonsOfficeFrameKt {
    val officeWebOpenButton: @Composable RowScope.() -> Unit =
        @Composable {
            // OpenInNew is auto-mirrored, so the arrow points the other way in right-to-left
            // layouts.
            ButtonWords(Icons.AutoMirrored.Filled.OpenInNew, Words.t("office_web_open"))
        }

    val officeFrameEmpty: @Composable () -> Unit =
        @Composable {
            // Draws nothing.
        }

    val officeWebOpenButtonCopy: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.AutoMirrored.Filled.OpenInNew, Words.t("office_web_open"))
        }

    val officeTryAgainTonalButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Refresh, Words.t("try_again"))
        }

    val officeRefreshTonalButton: @Composable RowScope.() -> Unit =
        @Composable {
            // Uses the same refresh icon as the retry button above; only the text key differs.
            ButtonWords(Icons.Filled.Refresh, Words.t("office_refresh"))
        }

    val officeWebOpenTextButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.AutoMirrored.Filled.OpenInNew, Words.t("office_web_open"))
        }

}
