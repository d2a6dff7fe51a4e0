/*
 * Draws one row of the cart table inside a lazy list: the item at index i is taken as a CartLine,
 * its inputs are looked up in the model's rows by the line's id, and the divider and TableRow are
 * stacked in a Column that animates as rows are added, removed or moved.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.CartLine

/** Body of one table row: a divider above every row but the first, then the [TableRow]. */
internal class CartTableRowItem(
    private val items: List<Any?>,
    private val model: RegisterModel,
    private val columns: CartColumns,
    private val enabled: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws if the item at i is not a CartLine.
        val line = items[i] as CartLine
        // A line with no entry in model.rows emits nothing, so that index takes no space.
        val inputs = model.rows[line.line] ?: return
        // animateItem is an extension on LazyItemScope, so it needs this scope to be in reach.
        with(scope) {
            Column(
                modifier = Modifier.animateItem(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Index 0 gets no divider, so the table has no line above its first row.
                if (i > 0) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f),
                    )
                }
                TableRow(model, inputs, columns, enabled)
            }
        }
    }
}
