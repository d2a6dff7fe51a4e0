package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.TextButton

// One machine's card in the machines list: its name, this-device or other-device label,
// facts, counters and the edit and remove actions.
@Composable
private fun machineRow(
    machine: SettingsMachine,
    brand: Brand,
    readOnly: Boolean,
    machines: SettingsMachines,
    actions: SettingsActions,
) {
    Column(
        Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null description marks the icon as decorative, so screen readers skip it.
            Icon(
                Icons.Filled.PointOfSale,
                null,
                Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                machine.name,
                Modifier.weight(1f, fill = false),
                color = brand.ink,
                style = MaterialTheme.typography.titleSmall,
            )
            // The this-device label wins; the other-device label shows only when the machine isn't
            // here and that label is non-empty.
            if (machine.here) {
                Spacer(Modifier.width(8.dp))
                Icon(
                    Icons.Filled.PhoneAndroid,
                    null,
                    Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                // The leading space stands in for a spacer between the phone icon and its words.
                Text(
                    " ${machines.thisDevice}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            } else if (machine.other.isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
                Text(
                    machine.other,
                    color = brand.muted,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.semantics {
                        // Screen readers hear the label followed by otherTip, which is never shown
                        // on screen.
                        contentDescription = "${machine.other}. ${machine.otherTip}"
                    },
                )
            }
        }
        // Missing facts show in the warning colour, set ones in the soft colour.
        machine.facts.forEach { fact ->
            Text(
                "${fact.label}: ${fact.value}",
                color = if (fact.missing) brand.warning else brand.soft,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Counters on one line; hidden when there are none.
        if (machine.counters.isNotEmpty()) {
            Text(
                machine.counters.joinToString("  ·  "),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Edit and remove are offered only when the card isn't read-only.
        if (!readOnly) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = { actions.machine(machine.machineId) },
                    modifier = Modifier.testTag("SettingsMachineEdit${machine.machineId}"),
                ) { ButtonWords(Icons.Filled.Edit, machines.edit) }
                TextButton(
                    onClick = { actions.removeMachine(machine, machines) },
                    modifier = Modifier.testTag("SettingsMachineRemove${machine.machineId}"),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) { ButtonWords(Icons.Filled.Delete, machines.remove) }
            }
        }
    }
}
