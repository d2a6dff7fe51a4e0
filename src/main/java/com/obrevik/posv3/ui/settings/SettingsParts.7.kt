/*
 * Renders two settings cards in Compose: the body of an on/off switch card and a wallets card.
 * Both read a prepared model (SettingsSwitch or SettingsWallets), and most texts are drawn only
 * when non-empty, so a blank string hides that part. User input is passed to SettingsActions
 * instead of changing the model here. Colours come from the Brand, and the wallets layout depends
 * on the LocalTablet flag.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsSwitch
import com.obrevik.pos.core.SettingsWallets
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet

// Body of the switch card: the toggle, its state and the notes about what on and off mean.
@Composable
private fun switchCardContent(s: SettingsSwitch, brand: Brand, actions: SettingsActions, readOnly: Boolean) {
    if (s.lead.isNotEmpty()) {
        Text(s.lead, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
    }
    FormSwitch(
        label = s.label,
        checked = s.on,
        onCheckedChange = { checked ->
            if (checked != s.on) actions.setSwitch(checked)
        },
        enabled = s.canChange && !readOnly,
        testTag = "SettingsSwitch_" + s.key
    )
    if (s.state.isNotEmpty()) {
        Text(
            s.state,
            color = if (s.on) MaterialTheme.colorScheme.primary else brand.muted,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.testTag("SettingsSwitchState")
        )
    }
    if (s.viewing.isNotEmpty()) InfoBar(BarTone.Info, s.viewing)
    if (s.whenOnTitle.isNotEmpty()) {
        Text(
            s.whenOnTitle,
            color = brand.ink,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
    // Each whenOn entry becomes its own bulleted line, and an empty list draws nothing. The title
    // above is shown on its own condition, so it can appear with no bullets under it.
    s.whenOn.forEach { line -> Text("• $line", color = brand.soft, style = MaterialTheme.typography.bodyMedium) }
    if (s.whenOffTitle.isNotEmpty()) {
        Text(
            s.whenOffTitle,
            color = brand.ink,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
    if (s.whenOff.isNotEmpty()) {
        Text(s.whenOff, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
    }
    if (s.kept.isNotEmpty()) FormNote(s.kept)
    if (s.who.isNotEmpty()) FormNote(s.who)
    if (s.next.isNotEmpty()) {
        Text(
            s.next,
            color = brand.ink,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 4.dp)
        )
        // The button always opens the "stock" tab, whatever switch this card shows, and it appears
        // only together with the next text.
        FilledTonalButton(
            onClick = { actions.tab("stock") },
            modifier = Modifier.testTag("SettingsSwitchNext")
        ) {
            ButtonWords(Icons.AutoMirrored.Filled.ArrowForward, s.nextButton)
        }
    }
}

// Wallets settings card.
@Composable
fun WalletsCard(w: SettingsWallets, readOnly: Boolean, actions: SettingsActions) {
    // Brand and tablet are read once here and passed down, so walletsContent does not read the
    // composition locals itself.
    val brand = LocalBrand.current
    val tablet = LocalTablet.current
    Part(w.title, testTag = "SettingsWallets") {
        walletsContent(w, brand, tablet, readOnly, actions)
    }
}

@Composable
private fun walletsContent(
    wallets: SettingsWallets,
    brand: Brand,
    tablet: Boolean,
    readOnly: Boolean,
    actions: SettingsActions
) {
    if (wallets.mixedTimeGuide.isNotEmpty()) {
        InfoBar(BarTone.Warning, wallets.mixedTimeGuide)
    }
    if (wallets.floatHint.isNotEmpty()) {
        Text(wallets.floatHint, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
    }
    if (wallets.pending.isNotEmpty()) {
        Text(
            wallets.pending,
            color = brand.muted,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.testTag("SettingsWalletsPending")
        )
    }
    Rule()
    // Hidden rows are dropped before layout, so they never take a slot in a pair.
    val visible = wallets.rows.filter { it.visible }
    // On tablets the rows are laid out two per line.
    if (tablet) {
        // Five visible rows give the chunks [2, 2, 1], which become three lines.
        val pairs = visible.chunked(2)
        pairs.forEach { pair ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The tap lambda is remembered with row and actions as keys, so it is rebuilt only
                // when one of them changes. It passes the row's own readOnly flag along with its
                // key.
                pair.forEach { row ->
                    val onTapRow = remember(row, actions) {
                        { actions.walletTapped(row.key, row.readOnly) }
                    }
                    // Weight 1 gives each row an equal share of the line after the 12 dp gap.
                    WalletRow(
                        row = row,
                        brand = brand,
                        readOnly = readOnly,
                        onTap = onTapRow,
                        modifier = Modifier.weight(1f)
                    )
                }
                // When a line holds only one row, a spacer of equal weight keeps that row at half
                // width instead of stretching across the whole line.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    } else {
        visible.forEach { row ->
            val onTapRow = remember(row, actions) {
                { actions.walletTapped(row.key, row.readOnly) }
            }
            // On phones each row takes its own line and gets no width modifier.
            WalletRow(row = row, brand = brand, readOnly = readOnly, onTap = onTapRow)
        }
    }
    if (wallets.verify.isNotEmpty()) {
        Rule()
        // Only the exact text "Verify now" is replaced by words.VerifyNow; any other verify text
        // is shown as given.
        Text(
            if (wallets.verify == "Verify now") words.VerifyNow else wallets.verify,
            color = brand.ink,
            style = MaterialTheme.typography.bodyMedium
        )
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ButtonWords(Icons.Default.BarChart, words.ViewWallets)
        }
    }
}
