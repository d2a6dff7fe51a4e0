/*
 * Shows the name as plain tooltip text; PlainTooltip is called on the supplied TooltipScope
 * because it needs that scope as its receiver.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable

private class TableRowsTooltip(
    private val name: String,
) : @Composable (TooltipScope) -> Unit {
    @Composable
    override fun invoke(scope: TooltipScope) {
        scope.PlainTooltip { Text(name) }
    }
}
