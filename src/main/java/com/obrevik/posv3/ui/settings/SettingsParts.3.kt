/*
 * Renders two settings cards inside Part containers. The first lists readiness checks, each with a
 * severity icon, a message and an optional navigation button. The second lists value rows
 * separated by dividers, each ending in a disabled "Soon" chip or an Edit button. Both cards take
 * colors from LocalBrand and send clicks back through SettingsActions, which also decides through
 * canGo whether a check's button appears. Test tags built from each check or row id let tests find
 * single items.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AssistChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsChecks
import com.obrevik.pos.core.SettingsRows
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.TextButton

@Composable
fun ChecksCard(checks: SettingsChecks, state: SettingsTabState, insetOnly: Boolean, actions: SettingsActions) {
    // Skips the card when there are no checks, unless insetOnly is set, in which case the card
    // still renders even with an empty list.
    if (checks.items.isEmpty() && !insetOnly) return
    val brand = LocalBrand.current
    // The "Session readiness" title appears only when the tab state is inset and the caller passed
    // insetOnly; in every other case Part gets a null title.
    val inset = state.inset && insetOnly
    Part(
        title = if (inset) "Session readiness" else null,
        label = "SettingsChecks"
    ) {
        checksCardContent(checks, actions, brand)
    }
}

@Composable
private fun checksCardContent(
    checks: SettingsChecks,
    actions: SettingsActions,
    brand: Brand
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.padding(end = 12.dp)) {
        checks.items.forEach { check ->
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                // Any level other than exactly "refuse" is drawn as a warning, so "warn" or an
                // empty string gets the Warning icon and the brand warning tint.
                val refuse = check.level == "refuse"
                Icon(
                    if (refuse) Icons.Filled.Error else Icons.Filled.Warning, contentDescription = null,
                    modifier = Modifier.padding(top = 2.dp).size(16.dp),
                    tint = if (refuse) MaterialTheme.colorScheme.error else brand.warning,
                )
                Spacer(Modifier.width(8.dp))
                Text(check.message, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            }
            // The go button needs a non-empty target, a non-empty label and actions.canGo
            // returning true; if any of these fails, the button is hidden but the message still
            // shows.
            if (check.go.isNotEmpty() && check.goLabel.isNotEmpty() && actions.canGo(check)) {
                TextButton(
                    onClick = { actions.go(check) },
                    modifier = Modifier.padding(start = 16.dp).testTag("SettingsGo_${check.id}"),
                ) {
                    ButtonWords(Icons.AutoMirrored.Filled.ArrowForward, check.goLabel)
                }
            }
        }
    }
}

@Composable
fun RowsCard(t: SettingsTabState, rows: SettingsRows, actions: SettingsActions) {
    val brand = LocalBrand.current
    // Rows are editable only if the row set allows it and the tab is not read-only.
    val editable = rows.editable && !t.readOnly

    Part(null, label = "SettingsRows") {
        rows.items.forEachIndexed { index, row ->
            if (index > 0) HorizontalDivider()
            Row(
                modifier = Modifier.fillMaxWidth().testTag("SettingsRow_${row.id}"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // An empty value is shown as a dash instead of blank text.
                    Text(if (row.value.isEmpty()) "—" else row.value, fontWeight = FontWeight.Medium)
                    Text(row.label, style = MaterialTheme.typography.labelSmall, color = brand.muted)
                }
                // A soon row always shows the disabled chip, even when editable and row.action are
                // both true; Edit appears only on rows that are not soon.
                if (row.soon) {
                    AssistChip(onClick = {}, enabled = false, label = { Text("Soon") },
                        modifier = Modifier.testTag("SettingsRowSoon_${row.id}"))
                } else if (editable && row.action) {
                    TextButton(onClick = { actions.rowAction(row) }) { Text("Edit") }
                }
            }
        }
    }
}
