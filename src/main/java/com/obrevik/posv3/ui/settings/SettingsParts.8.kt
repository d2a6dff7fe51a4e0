package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsWallets
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.TextButton

// Body of the wallets card: active wallets and archived wallets with their actions.
@Composable
internal fun WalletsCardContent(w: SettingsWallets, t: Brand, wide: Boolean, readOnly: Boolean, actions: SettingsActions) {
    if (w.none.isNotEmpty()) Text(w.none, color = t.muted, style = MaterialTheme.typography.bodyMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        w.wallets.forEach { wallet ->
            Surface(Modifier.then(if (wide) Modifier.width(300.dp) else Modifier.fillMaxWidth()).testTag("SettingsWallet${wallet.walletId}"), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceContainerHigh) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(wallet.chip, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    Text(wallet.name, color = t.ink, style = MaterialTheme.typography.titleSmall)
                    if (wallet.sub.isNotEmpty()) Text(wallet.sub, color = t.muted, style = MaterialTheme.typography.bodySmall)
                    wallet.tags.forEach { tag -> Text(tag, color = t.soft, style = MaterialTheme.typography.bodySmall) }
                    // The last-count block, with its tone chip and balance, appears only when
                    // wallet.last is non-empty.
                    if (wallet.last.isNotEmpty()) {
                        // Only "short" and "over" get a warning colour. Any other lastChip value,
                        // including an unrecognised one, shows in the success colour.
                        val toneColor = when (wallet.lastChip) { "short" -> t.danger; "over" -> t.warning; else -> t.success }
                        Text(wallet.last, color = t.soft, style = MaterialTheme.typography.bodySmall)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(wallet.lastChipText, color = toneColor, style = MaterialTheme.typography.labelMedium)
                            Text("  ·  ${wallet.lastBalance}", color = t.soft, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // Passing true archives this wallet, and the restore button below passes false
                    // for the same action. Both buttons are hidden when readOnly, so a read-only
                    // view cannot change wallets.
                    if (!readOnly) TextButton({ actions.wallet(wallet, true) }, modifier = Modifier.testTag("SettingsWalletArchive${wallet.walletId}")) { ButtonWords(Icons.Filled.Archive, w.archive) }
                }
            }
        }
    }
    // This info bar shows even when there are no wallets.
    InfoBar(BarTone.Info, Words.t("settings_wallet_web"))
    // The archived heading and rows are left out entirely when nothing is archived.
    if (w.archived.isNotEmpty()) {
        Text(w.archivedTitle, color = t.ink, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 4.dp))
        w.archived.forEach { wallet -> Row(verticalAlignment = Alignment.CenterVertically) { Text(wallet.name, style = MaterialTheme.typography.bodyMedium, color = t.ink, modifier = Modifier.weight(1f)); if (!readOnly) TextButton({ actions.wallet(wallet, false) }, modifier = Modifier.testTag("SettingsWalletRestore${wallet.walletId}")) { ButtonWords(Icons.Filled.Unarchive, w.restore) } } }
    }
}
