/*
 * Draws the action's icon at 20 dp, tinted with the brand's soft colour, and uses name as the
 * icon's content description for accessibility.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.ui.Brand

internal class RowIconContent<Row>(
    private val action: RowAction<Row>,
    private val name: String,
    private val brand: Brand,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(action.icon, name, Modifier.size(20.dp), brand.soft)
    }
}
