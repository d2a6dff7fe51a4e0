package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsRows
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet

/**
 * Non-compact mode shows the rows as a display-only list; compact mode shows them as editable
 * fields with archive, remove and add controls.
 */
@Composable
internal fun RowsCard(
    rows: SettingsRows,
    state: SettingsTabState,
    compact: Boolean,
    brand: Brand,
    actions: SettingsActions,
) {
    // An empty enabledKey means the rows have no on/off switch. The field tag is built from the
    // key.
    if (rows.enabledKey.isNotEmpty()) {
        FormSwitch(
            rows.enabledLabel,
            state.rowsOn,
            onChange = { state.rowsOn = it },
            compact = compact,
            tag = "SettingsField_${rows.enabledKey}",
        )
    }
    // Shown only for a non-editable stock location list on a page that is not read-only.
    if (!rows.editable && rows.kind == "stock_location" && !state.page.readOnly) {
        InfoBar(BarTone.Info, Words.t("settings_branches_support"), tag = "SettingsBranchesSupport")
    }
    if (!compact) {
        state.rows.forEachIndexed { index, rowState ->
            if (index > 0) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("SettingsRow_${rowState.row.field}"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    Modifier.size(40.dp),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            if (rows.kind == "stock_location") Icons.Filled.Storefront else Icons.Filled.Place,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSecondaryContainer,
                        )
                    }
                }
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        rowState.name,
                        color = brand.ink,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(rowState.row.label, color = brand.muted, style = MaterialTheme.typography.bodySmall)
                }
                // Points show only for reward rows that have a value, with a percent sign added,
                // so "5" displays as "5%".
                if (rows.kind == "customer_reward" && rowState.points.isNotEmpty()) {
                    Text("${rowState.points}%", color = brand.ink, style = MaterialTheme.typography.titleSmall)
                }
            }
        }
        // Stops here so the non-compact list never shows editable fields or the add button.
        return
    }
    state.rows.forEachIndexed { index, rowState ->
        Row(Modifier.fillMaxWidth().testTag("SettingsRow_${rowState.row.field}"), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The trailing asterisk marks the name as required.
            FormText(
                "${rowState.row.label} *",
                rowState.name,
                onChange = { rowState.name = it },
                modifier = Modifier.weight(1f),
                error = rowState.error,
                enabled = state.rowsOn,
                maxLength = rows.maxLength.takeIf { it > 0 },
                tag = "SettingsRowName_${rowState.row.field}",
            )
            if (rows.kind == "customer_reward") {
                FormText(
                    rowState.row.pointsLabel,
                    rowState.points,
                    onChange = { rowState.points = it },
                    modifier = Modifier.width(if (LocalTablet.current) 140.dp else 96.dp),
                    enabled = state.rowsOn,
                    keyboardType = KeyboardType.Number,
                    tag = "SettingsRowPoints_${rowState.row.field}",
                )
            }
            // Copied into a local so the null check below applies to the same value the archive
            // lambda captures.
            val id = rowState.id
            // Saved rows (non-null id) get an archive button only when canArchive is set. Unsaved
            // rows get a remove button instead. Saved rows that cannot be archived get no button.
            if (rowState.row.canArchive && id != null) {
                IconButton(onClick = { actions.archive(id) }, modifier = Modifier.padding(top = 8.dp).testTag("SettingsArchive$id")) {
                    Icon(Icons.Filled.Archive, contentDescription = "${rows.archive} ${rowState.name}")
                }
            } else if (id == null) {
                // Unsaved rows have no id, so the tag uses the list index.
                IconButton(onClick = { state.removeRow(rowState) }, enabled = state.rowsOn, modifier = Modifier.padding(top = 8.dp).testTag("SettingsRemoveRow$index")) {
                    Icon(Icons.Filled.Remove, contentDescription = "${rows.remove} ${rowState.row.label}")
                }
            }
        }
    }
    // Like the row fields, adding rows is disabled while the switch is off.
    FilledTonalButton(onClick = { state.addRow() }, enabled = state.rowsOn, modifier = Modifier.testTag("SettingsAddRow")) {
        ButtonWords(Icons.Filled.Add, rows.add)
    }
}
