/*
 * Renders two settings cards in Compose: a list of location spots, each with an optional set
 * button, and a switch card with an optional call-to-action button. Both take colours from
 * LocalBrand and hold no state of their own. Every tap goes to the SettingsActions callbacks. The
 * switch shows sw.checked, so it only changes when the caller passes a new SettingsSwitch. Test
 * tags are built from location ids and switch tags.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsSpots
import com.obrevik.pos.core.SettingsSwitch
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormNote

/** Lists the spots, one row each, with a set button when spots can be set and the card is not busy. */
@Composable
private fun SpotsCard(spots: SettingsSpots, busy: Boolean, actions: SettingsActions) {
    val brand = LocalBrand.current
    // An empty intro, meta or phone string means that text is not drawn at all.
    if (spots.intro.isNotEmpty()) FormNote(spots.intro)
    spots.spots.forEach { spot ->
        Row(
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tint shows the set state: primary when the spot is set, muted otherwise. The
            // null description leaves the spot's name text to carry the meaning.
            Icon(
                Icons.Filled.Place, contentDescription = null,
                tint = if (spot.set) MaterialTheme.colorScheme.primary else brand.muted,
                modifier = Modifier.size(22.dp),
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all spare width, which pushes the button to the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text(spot.name, color = brand.ink, style = MaterialTheme.typography.titleSmall)
                Text(spot.state, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
                if (spot.meta.isNotEmpty()) Text(spot.meta, color = brand.muted, style = MaterialTheme.typography.bodySmall)
            }
            // While busy, the button is removed rather than disabled.
            if (spots.canSet && !busy) {
                // Keyed on actions and spot, the same lambda survives recomposition until either
                // changes. A spot with locationId 7 calls actions.spot(7) and gets the tag
                // SettingsSpot7.
                val onClick = remember(actions, spot) { { actions.spot(spot.locationId) } }
                FilledTonalButton(onClick, Modifier.testTag("SettingsSpot${spot.locationId}")) {
                    ButtonWords(Icons.Filled.Place, spot.button)
                }
            }
        }
    }
    if (spots.phone.isNotEmpty()) FormNote(spots.phone)
}

/** A toggle card. */
@Composable
fun SwitchCard(sw: SettingsSwitch, readOnly: Boolean, actions: SettingsActions) {
    val brand = LocalBrand.current
    Part(sw.title, tag = "SettingsSwitchCard") {
        Text(sw.body, color = brand.muted)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(sw.label, color = brand.ink, style = MaterialTheme.typography.titleSmall)
                Text(sw.state, color = brand.muted, style = MaterialTheme.typography.bodySmall)
            }
            // A null onCheckedChange together with enabled false makes the switch inert when the
            // card is read-only or the model disables it.
            Switch(
                sw.checked,
                onCheckedChange = if (readOnly || !sw.enabled) null else actions.setSwitch,
                enabled = !readOnly && sw.enabled,
                modifier = Modifier.testTag(sw.tag),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.primary,
                ),
            )
        }
        // The cta text is both the note and the button label. The click passes sw.tag, so one
        // handler serves every switch, and tag X gives the button tag XCta.
        sw.cta?.let {
            FormNote(it)
            FilledTonalButton({ actions.onSwitchCta(sw.tag) }, Modifier.testTag("${sw.tag}Cta")) {
                ButtonWords(Icons.Filled.Bluetooth, it)
            }
        }
    }
}
