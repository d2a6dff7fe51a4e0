package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.Button

/**
 * Which columns to show: tick the ones you want. On a tablet the choices open
 * in a dropdown menu, otherwise in a bottom sheet.
 */
@Composable
private fun ColumnsChip(model: ReportModel) {
    // Without a page there are no columns to choose from, so the chip is not drawn.
    val page = model.page ?: return
    val open = remember { mutableStateOf(false) }
    val tablet = LocalTablet.current
    val brand = LocalBrand.current
    Box {
        AssistChip(
            onClick = { open.value = true },
            label = { Text(l("tables_columns")) },
            leadingIcon = { Icon(Icons.Default.ViewColumn, contentDescription = null) },
            trailingIcon = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) },
            modifier = Modifier.testTag("ReportColumns"),
        )
        // On a tablet the menu is always composed and only its expanded flag changes. Otherwise
        // the sheet exists only while open is true.
        if (tablet) {
            DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                // The checkbox has no handler of its own, so a tap on the item toggles the column
                // exactly once, through onClick. The menu stays open, so several columns can be
                // ticked in a row.
                page.columns.forEach { column ->
                    DropdownMenuItem(
                        modifier = Modifier.testTag("ReportColumn_${column.key}"),
                        text = { Text(column.title.said()) },
                        leadingIcon = {
                            Checkbox(checked = column.key in model.shown, onCheckedChange = null)
                        },
                        onClick = { model.toggleColumn(column.key) },
                    )
                }
            }
        } else if (open.value) {
            // This state is created only while the sheet is open, so each opening starts fresh.
            // Skipping the partial state opens the sheet at full height.
            val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ModalBottomSheet(
                onDismissRequest = { open.value = false },
                sheetState = sheet,
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                // Navigation bar padding keeps the last rows from sitting under the system bar.
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .navigationBarsPadding()
                        .testTag("ReportColumnsSheet"),
                    verticalArrangement = Arrangement.Top,
                    // horizontalAlignment governs the x-axis
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Header: title on the left, Done button after it
                    Row(
                        Modifier.fillMaxWidth().padding(start = 24.dp, end = 16.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                    // The weight takes all spare width, which pushes Done to the far end even with
                    // Arrangement.Start.
                    Text(
                        l("tables_columns"),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = brand.ink,
                        modifier = Modifier.weight(1f),
                    )
                    // Toggles take effect at once, so Done only closes the sheet and has nothing
                    // to commit.
                    Button(onClick = { open.value = false },
                        modifier = Modifier.testTag("ReportColumnsDone")) { Text(l("screens_common_button_done")) }
                    }
                    // Only this list scrolls, so the header and Done button stay visible with many
                    // columns.
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 12.dp),
                    ) {
                        // One toggleable row per column, the checkbox before the label.
                        page.columns.forEach { column ->
                            val on = column.key in model.shown
                            // The whole row is the one toggle target with Role.Checkbox, and its
                            // checkbox passes null so a tap is not handled twice. Padding comes
                            // after toggleable, so the touch area also covers the space before the
                            // checkbox.
                            ListItem(
                                headlineContent = { Text(column.title.said()) },
                                modifier = Modifier
                                    .toggleable(
                                        value = on,
                                        role = Role.Checkbox,
                                        onValueChange = { model.toggleColumn(column.key) },
                                    )
                                    // Space before the checkbox.
                                    .padding(start = 8.dp)
                                    .testTag("ReportColumn_${column.key}"),
                                leadingContent = { Checkbox(checked = on, onCheckedChange = null) },
                                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                            )
                        }
                    }
                }
            }
        }
    }
}
