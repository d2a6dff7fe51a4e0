/*
 * Draws a 40 dp icon button that runs a row action on one row, with the icon drawn by
 * RowIconContent.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.ui.Brand

private class RowIconButton<Row>(
    private val action: RowAction<Row>,
    private val row: Row,
    private val id: Long,
    private val name: String,
    private val brand: Brand,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            remember(action, row) { RowActionClick(action, row) },
            Modifier.size(40.dp).testTag("${action.tag}$id"),
            content = RowIconContent(action, name, brand),
        )
    }
}
