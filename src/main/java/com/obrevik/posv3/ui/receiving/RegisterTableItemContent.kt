/*
 * Draws item i of a lazy list for one receiving line, as a LineRow when table is set and as a
 * LineCard otherwise, both with placement animation.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine

internal class RegisterTableItemContent(
    private val items: List<Any?>,
    private val table: Boolean,
    private val model: ReceivingModel,
    private val screen: ReceivingScreen,
    private val compact: Boolean,
    private val enabled: Boolean,
    private val scheme: ColorScheme,
    private val editing: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // The cast throws unless every entry in items is a ReceivingScreenLine.
        val line: ReceivingScreenLine = items[i] as ReceivingScreenLine
        if (table) {
            // The sixth argument is false only for the first row: i = 0 gives false, and i = 3
            // gives true.
            LineRow(
                model,
                screen,
                line,
                compact,
                enabled,
                i > 0,
                modifier = with(scope) { Modifier.animateItem() },
            )
        } else {
            // Unlike the row path, the card gets a remembered callback that stores line.line in
            // editing, and it takes scheme.surfaceContainerHigh as its container colour.
            LineCard(
                model,
                screen,
                line,
                enabled,
                remember(line) { { editing.value = line.line } },
                modifier = with(scope) { Modifier.animateItem() },
                container = scheme.surfaceContainerHigh,
            )
        }
    }
}
