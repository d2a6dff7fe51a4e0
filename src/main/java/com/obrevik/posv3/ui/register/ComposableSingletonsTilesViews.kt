/*
 * Holds five composable lambdas as properties of one singleton object, so each lambda is created
 * once when the object initializes and every reader gets that same instance. The clear-button
 * content draws a close icon with a ModuleWords string. The list and tiles entries each pair an
 * icon sized to SegmentedButtonDefaults.IconSize with a one-line Words label.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ModuleWords

// Shared composable contents used by the tiles views (clear button, list/tiles view toggle).
internal object ComposableSingletonsTilesViews {
    /**
     * The RowScope receiver means this can only be invoked inside a row-scoped slot.
     */
    var clearButtonContent: (@Composable RowScope.() -> Unit) = {
        IconWords(Icons.Filled.Close, ModuleWords.l("rpos_sales_tiles_clear"))
    }
        /**
         * Only code inside this object can replace the lambda; outside callers can only read it.
         */
        private set

    /**
     * A null contentDescription gives the icon no accessibility text of its own.
     */
    var listViewIcon: (@Composable () -> Unit) = {
        Icon(
            Icons.AutoMirrored.Filled.ViewList,
            contentDescription = null,
            modifier = Modifier.size(SegmentedButtonDefaults.IconSize)
        )
    }
        private set

    /**
     * maxLines = 1 keeps a long translated label on a single line instead of wrapping.
     */
    var listViewLabel: (@Composable () -> Unit) = {
        Text(Words.t("tiles_view_list"), maxLines = 1)
    }
        private set

    /**
     * Uses the same size modifier as listViewIcon, so both segments' icons match.
     */
    var tilesViewIcon: (@Composable () -> Unit) = {
        Icon(
            Icons.Filled.GridView,
            contentDescription = null,
            modifier = Modifier.size(SegmentedButtonDefaults.IconSize)
        )
    }
        private set

    var tilesViewLabel: (@Composable () -> Unit) = {
        Text(Words.t("tiles_view_tiles"), maxLines = 1)
    }
        private set
}
