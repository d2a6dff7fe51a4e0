/*
 * Defines one shared piece of row content for the receiving screens.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.register.IconWords

/**
 * A top-level val is created once, so every caller shares it; it passes IconWords the
 * auto-mirrored back arrow and the "receivings_register" line.
 */
internal val registerButtonContent: @Composable RowScope.() -> Unit = {
    IconWords(
        Icons.AutoMirrored.Filled.ArrowBack,
        Words.line("receivings_register"),
    )
}
