/*
 * Draws the settings screen's cards from prepared page data, with every card wrapped in the shared
 * Part frame that applies the brand surface, corner radius and an optional test tag. The general
 * settings and OpenAI cards only display values, while the archived and spots cards also take a
 * readOnly flag that hides their editing affordances. A SettingsActions value carries the screen's
 * callbacks, and in these cards only restore is ever invoked, from the archived card's buttons.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsSpots
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormNote

/** Callbacks the settings cards invoke; the screen supplies them. */
data class SettingsActions(
    val approve: (PendingUser) -> Unit,
    val reject: (PendingUser) -> Unit,
    val archive: (SettingsArchived) -> Unit,
    val restore: (SettingsArchived) -> Unit,
    val assignWarehouse: (StaffUser, String?) -> Unit,
)

@Composable
fun Part(title: String, modifier: Modifier = Modifier, tag: String? = null, content: @Composable () -> Unit) {
    val b = localBrand.current
    /**
     * The test tag is added only when one is given, so the caller's modifier passes through
     * unchanged otherwise; elevation is zero so the card sits flat and relies on the brand surface
     * colour to stand out.
     */
    Card(modifier = if (tag != null) modifier.testTag(tag) else modifier, colors = CardDefaults.cardColors(containerColor = b.surface), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp), shape = RoundedCornerShape(b.radiusSmall)) {
        // Content is spaced 8dp apart, so the title and each child composable are separated evenly
        // without extra spacers.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = b.ink)
            content()
        }
    }
}

@Composable
fun SettingsActions.SettingsCard(page: SettingsPage) {
    val b = localBrand.current
    Part(page.title, tag = "SettingsCard") {
        // The saved confirmation appears only when the page carries non-empty text, and it is
        // styled as a normal note rather than an error.
        if (page.saved.isNotEmpty()) FormNote(page.saved, isError = false)
        // Zero spacing here because each row adds its own 8dp vertical padding.
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
            page.rows.forEach { row ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(row.label, style = MaterialTheme.typography.titleSmall, color = b.ink, modifier = Modifier.weight(1f))
                    // A null onCheckedChange together with enabled = false makes the switch purely
                    // an indicator of row.on; the user cannot flip it.
                    Switch(checked = row.on, onCheckedChange = null, enabled = false)
                }
                // The hint is drawn under its row only when non-empty, so rows without hints take
                // no extra height.
                if (row.hint.isNotEmpty()) FormNote(row.hint, isError = false)
            }
        }
    }
}

@Composable
fun SettingsActions.OpenAiCard(ai: SettingsOpenAi) {
    val b = localBrand.current
    // Read-only: the rows only display each setting's state; tapping does nothing.
    Part(ai.title, tag = "SettingsOpenAi") {
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
            ai.rows.forEach { row ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(row.label, style = MaterialTheme.typography.titleSmall, color = b.ink)
                        if (row.hint.isNotEmpty()) Text(row.hint, style = MaterialTheme.typography.bodySmall, color = b.onSurfaceVariant)
                    }
                    // The value label uses the signal colour when the setting is on and the muted
                    // variant otherwise, giving a state cue beyond the text itself.
                    Text(row.valueLabel, style = MaterialTheme.typography.labelLarge, color = if (row.isOn) b.signal else b.onSurfaceVariant)
                }
            }
        }
    }
}

@Composable
fun ArchivedCard(page: SettingsPage, readOnly: Boolean, actions: SettingsActions) {
    val b = localBrand.current
    Part(page.archivedTitle, tag = "SettingsArchived") {
        // The intro note is skipped when empty, so a page with no intro text starts directly with
        // the archived list.
        if (page.archivedIntro.isNotEmpty()) FormNote(page.archivedIntro)
        page.archived.forEach { a ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Archive, contentDescription = null, modifier = Modifier.size(20.dp), tint = b.muted)
                Spacer(Modifier.width(12.dp))
                // The optional note line appears only when non-empty, keeping single-line entries
                // compact.
                Column(modifier = Modifier.weight(1f)) { Text(a.name, style = MaterialTheme.typography.titleSmall, color = b.ink); if (a.note.isNotEmpty()) Text(a.note, style = MaterialTheme.typography.bodySmall, color = b.muted) }
                // The button appears only when the entry allows restore and the screen is
                // editable; the remembered lambda is keyed on actions and the entry, so the same
                // click handler is reused across recompositions until either changes, and the tag
                // embeds the location id, e.g. id 7 gives SettingsRestore7, so each button is
                // uniquely addressable.
                if (a.canRestore && !readOnly) FilledTonalButton(onClick = remember(actions, a) { { actions.restore(a) } }, modifier = Modifier.testTag("SettingsRestore${a.locationId}")) { ButtonWords(Icons.Filled.Unarchive, a.restore) }
            }
        }
    }
}

@Composable
fun SpotsCard(spots: SettingsSpots, readOnly: Boolean, actions: SettingsActions) {
    val b = localBrand.current
    Part(spots.title, tag = "SettingsSpots") {
        // With no spots the empty message is shown, and the following loop then draws nothing.
        if (spots.spots.isEmpty()) FormNote(spots.empty)
        spots.spots.forEach { s ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.TableRestaurant, contentDescription = null, modifier = Modifier.size(20.dp), tint = b.primary)
                Spacer(Modifier.width(12.dp))
                Text(s.label, style = MaterialTheme.typography.titleSmall, color = b.ink)
            }
        }
        // The create heading is shown only when the screen is editable.
        if (!readOnly) Text(spots.createTitle, style = MaterialTheme.typography.labelLarge, color = b.muted)
    }
}
