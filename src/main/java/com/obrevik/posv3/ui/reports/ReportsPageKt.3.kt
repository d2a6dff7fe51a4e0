package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.AssistChip

@Composable
private fun ReportRowItem(row: DrawnRow, onReport: (String) -> Unit) {
    val b = LocalBrand.current
    val label = l(row.row.labelKey)
    // An empty hintKey skips the lookup and leaves hint empty, so no hint text is drawn under the
    // label.
    val hint = row.row.hintKey.ifEmpty { null }?.let { l(it) }.orEmpty()

    // A row with a single view is shown as a plain link row.
    if (row.views.size == 1) {
        val v = row.views[0]
        val look = ReportLooks.view(v.view)
        // Uses the same test tag as the multi-view list item, so tests find a row by one tag
        // whatever its view count.
        LinkRow(label, hint, look.first, "ReportsRow_${row.row.row}") { onReport(v.report) }
        return
    }

    // Reached with two or more views, and also with none, which draws the label and hint with no
    // chips.
    ListItem(
        modifier = Modifier.testTag("ReportsRow_${row.row.row}"),
        headlineContent = { Text(label, color = b.ink, style = MaterialTheme.typography.bodyLarge) },
        supportingContent = {
            Column {
                if (hint.isNotEmpty()) {
                    Text(hint, color = b.muted, style = MaterialTheme.typography.bodySmall)
                }
                FlowRow(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    for (v in row.views) {
                        // ReportLooks.view gives the icon first and the view label key second.
                        val (icon, viewKey) = ReportLooks.view(v.view)
                        // The content description joins row label and view label, so each chip is
                        // announced apart from its siblings in the same row.
                        AssistChip(
                            onClick = { onReport(v.report) },
                            label = { Text(l(viewKey)) },
                            leadingIcon = { Icon(icon, null, Modifier.size(AssistChipDefaults.IconSize)) },
                            modifier = Modifier
                                .testTag("ReportsView_${v.report}")
                                .semantics { contentDescription = "$label: ${l(viewKey)}" },
                        )
                    }
                }
            }
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
