/*
 * Draws item i of a lazy list as a LineCard for one receiving line, with placement animation and a
 * tap callback that marks that line as the one being edited.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine

internal class RegisterListItemContent(
    private val items: List<Any?>,
    private val model: ReceivingModel,
    private val screen: ReceivingScreen,
    private val enabled: Boolean,
    private val editing: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // The cast throws unless every entry in items is a ReceivingScreenLine.
        val line: ReceivingScreenLine = items[i] as ReceivingScreenLine
        LineCard(
            model,
            screen,
            line,
            enabled,
            remember(line) { { editing.value = line.line } },
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
