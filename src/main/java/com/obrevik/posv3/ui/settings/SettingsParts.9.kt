package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.obrevik.pos.core.SettingsInfoPart
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.InfoBar

@Composable
fun InfoCard(parts: List<SettingsInfoPart>) {
    val brand = localBrand.current
    parts.forEach { part ->
        Part(part.title, testTag = "SettingsInfo_" + part.title.take(16)) {
            part.lines.forEach { line ->
                val color = when (line.state) { "ok" -> brand.success; "bad" -> brand.danger; else -> brand.ink }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // Label and value share the row 45 to 55.
                    Text(line.label, Modifier.weight(0.45f), color = brand.muted, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        line.value + when (line.state) { "ok" -> " ✓"; "bad" -> " ✗"; else -> "" },
                        Modifier.weight(0.55f), fontWeight = FontWeight.Medium, color = color, style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@Composable
fun MachinesCard(m: SettingsMachines, readOnly: Boolean, actions: SettingsActions) {
    val brand = localBrand.current
    Part(m.title, testTag = "SettingsMachines") {
        if (m.help.isNotEmpty()) FormNote(m.help)
        if (!m.ready) {
            InfoBar(BarTone.Warning, m.notReady)
            // Returning from the Part lambda skips everything below, so a machines section that is
            // not ready shows only the help note and the warning, with no list, device notes or
            // add button.
            return@Part
        }
        // The empty-list text appears only when one is supplied.
        if (m.machines.isEmpty() && m.none.isNotEmpty()) Text(m.none, color = brand.muted, style = MaterialTheme.typography.bodyMedium)
        // Entrance wave: each machine card animates in by its index.
        m.machines.forEachIndexed { i, machine ->
            Surface(
                Modifier.fillMaxWidth().testTag("SettingsMachine${machine.machineId}").animateEnter(i),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) { machinesCardItem(machine, brand, readOnly, m, actions) }
        }
        if (m.deviceNone.isNotEmpty()) FormNote(m.deviceNone)
        FormNote(Words.t("settings_machine_device"))
        if (!readOnly) {
            FilledTonalButton(onClick = { actions.machine(null) }, modifier = Modifier.testTag("SettingsMachineAdd")) {
                ButtonWords(Icons.Filled.Add, m.add)
            }
        }
    }
}
