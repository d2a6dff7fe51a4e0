package com.obrevik.posv3.ui.register

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obrevik.pos.core.CartLine

/** Body of one cart card: a [LineCard] for the line, skipped when the line has no inputs. */
internal class CartCardsItemContent(
    private val items: List<Any?>,
    private val model: RegisterModel,
    private val enabled: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws if any item is not a CartLine.
        val line = items[i] as CartLine
        // A line with no entry in model.rows emits nothing.
        val inputs = model.rows[line.line] ?: return
        with(scope) {
            LineCard(model, inputs, enabled, Modifier.animateItem())
        }
    }
}
