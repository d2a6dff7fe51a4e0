/*
 * Holds the row content for the band's hide button: a crossed-out eye icon with the localized hide
 * label, laid out by ButtonWords.
 */
package com.obrevik.posv3.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable

import com.obrevik.posv3.ui.common.ButtonWords

internal val hideButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        ButtonWords(Icons.Filled.VisibilityOff, HomeWords.l("rpos_home_hide"))
    }
