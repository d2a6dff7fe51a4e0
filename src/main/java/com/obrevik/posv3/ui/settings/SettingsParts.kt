/*
 * Draws the cards of a settings screen in Jetpack Compose, each from a model in the core package,
 * and sends every tap to SettingsActions. Part is the shared titled surface: the archived, switch,
 * wallets, info and machines cards wrap their bodies in it. ChecksCard builds its own tinted
 * surface, and RowsCard and SpotsCard emit straight into the caller's layout. RowsCard edits
 * SettingsTabState in place, through its rowsOn flag, its row entries and addRow or removeRow.
 * ChecksCard keeps its open or closed flag in saveable state, so the flag outlives recomposition
 * and recreation. Most elements carry test tags built from the ids of their models.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsChecks
import com.obrevik.pos.core.SettingsInfoPart
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsRows
import com.obrevik.pos.core.SettingsSpots
import com.obrevik.pos.core.SettingsSwitch
import com.obrevik.pos.core.SettingsWallets
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.ToneColors
import com.obrevik.posv3.ui.common.toneColors
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.rememberReduceMotion

/**
 * Full-width surface on the large shape that lays its content out in a column with 8dp gaps. The
 * caller's modifier comes first, then fillMaxWidth, and a test tag is added only when tag is not
 * null.
 */
@Composable
fun Part(title: String?, modifier: Modifier = Modifier, tag: String? = null, content: @Composable () -> Unit) {
    val brand = LocalBrand.current
    Surface(
        modifier = modifier.fillMaxWidth().then(if (tag != null) Modifier.testTag(tag) else Modifier),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainer
    ) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null title and an empty title both skip the heading, so the content starts right at
        // the top padding.
        if (!title.isNullOrEmpty())
            Text(title, color = brand.ink, style = MaterialTheme.typography.titleMedium)
        content()
    } }
}

/**
 * Shows the checks in a tinted surface, in green tone only on real success. Nothing is drawn when
 * there are no items and no badge. With a badge and no items, only the status row appears, with no
 * toggle.
 */
@Composable
fun ChecksCard(checks: SettingsChecks, actions: SettingsActions, open: Boolean) {
    if (checks.items.isEmpty() && !checks.badge) return
    val brand = LocalBrand.current
    // Success needs both flags. For example, badge=false with ok=true still gives the warning
    // tone, as does badge=true with ok=false.
    val success = checks.badge && checks.ok
    val colors = toneColors(if (success) BarTone.Success else BarTone.Warning)
    // Expanded state starts from [open] and is kept per checks title.
    val expanded = rememberSaveable(checks.title) { mutableStateOf(open) }
    // contentColor is set from the tone, so texts below that set no colour of their own take
    // colors.content.
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("SettingsChecks"),
        shape = MaterialTheme.shapes.large, color = colors.container, contentColor = colors.content
    ) { checksCardContent(checks, success, colors, expanded, actions, brand) }
}

/**
 * Checks card body: a status row (icon, title and, when there are items, an
 * expand/collapse toggle), the optional summary text, and the check list that
 * appears while the card is expanded.
 */
@Composable
fun checksCardContent(checks : SettingsChecks, expanded : Boolean, colors : ToneColors, checksExpanded : MutableState<Boolean>, actions : SettingsActions, brand : Brand) {
  // The end padding is only 4dp so the toggle button sits close to the edge. The summary and the
  // list add 12dp of their own, which brings them to 16dp, level with the start padding.
  Column(
    Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 12.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp)
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      // This icon follows the Boolean parameter, which ChecksCard fills with its success flag. It
      // does not follow the open or closed state, which lives in checksExpanded.
      Icon(
        if (expanded) Icons.Filled.CheckCircle else Icons.Filled.Warning,
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = colors.icon
      )
      Spacer(Modifier.width(10.dp))
      Text(
        checks.title,
        Modifier.weight(1f).padding(vertical = 8.dp).testTag("SettingsBadge"),
        style = MaterialTheme.typography.titleSmall
      )
      // The toggle shows only when there are items. With an empty list, checksExpanded can't
      // change here and Appearing has nothing to show.
      if (checks.items.isNotEmpty()) {
        IconButton(
          onClick = { checksExpanded.value = !checksExpanded.value },
          modifier = Modifier.testTag("SettingsChecksToggle")
        ) {
          Icon(
            if (checksExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            Words.t(if (checksExpanded.value) "settings_checks_hide" else "settings_checks_show")
          )
        }
      }
    }
    if (checks.text.isNotEmpty()) {
      Text(
        checks.text,
        Modifier.padding(end = 12.dp),
        style = MaterialTheme.typography.bodySmall
      )
    }
    // The list is only shown while the toggle state is true. Closing the card hides the list but
    // keeps the summary text above it.
    Appearing(checksExpanded.value) {
      checksAppearingContent(checks, actions, brand)
    }
  }
}

/**
 * One row per check, in list order, each followed by an optional jump button.
 */
@Composable
private fun checksAppearingContent(
    checks: SettingsChecks,
    actions: SettingsActions,
    brand: Brand
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.padding(end = 12.dp)) {
        checks.items.forEach { check ->
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                // Only the exact level "refuse" gets the error icon and the error colour. Any
                // other level, an empty one included, falls back to the warning icon and the
                // brand's warning colour.
                val refuse = check.level == "refuse"
                Icon(
                    if (refuse) Icons.Filled.Error else Icons.Filled.Warning, contentDescription = null,
                    modifier = Modifier.padding(top = 2.dp).size(16.dp),
                    tint = if (refuse) MaterialTheme.colorScheme.error else brand.warning,
                )
                Spacer(Modifier.width(8.dp))
                Text(check.message, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            }
            // The button needs a target, a label and the go-ahead of actions.canGo. If any one of
            // them is missing, the message stands alone.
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

/**
 * Has two layouts. Without compact it shows a read-only list of names and labels. With compact it
 * shows editable name fields (and points fields for rewards) bound to SettingsTabState. The enable
 * switch and the branch notice appear above either layout.
 */
@Composable
internal fun RowsCard(
    rows: SettingsRows,
    state: SettingsTabState,
    compact: Boolean,
    brand: Brand,
    actions: SettingsActions,
) {
    // The switch only shows when the model names a key. Without it, state.rowsOn still gates the
    // editable fields but can't be toggled from here.
    if (rows.enabledKey.isNotEmpty()) {
        FormSwitch(
            rows.enabledLabel,
            state.rowsOn,
            onChange = { state.rowsOn = it },
            compact = compact,
            tag = "SettingsField_${rows.enabledKey}",
        )
    }
    // The notice needs all three: rows that can't be edited, the stock_location kind, and a page
    // that isn't read-only.
    if (!rows.editable && rows.kind == "stock_location" && !state.page.readOnly) {
        InfoBar(BarTone.Info, Words.t("settings_branches_support"), tag = "SettingsBranchesSupport")
    }
    // Read-only list branch.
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
                // Reward points show as a percent: points "5" renders "5%". The figure is left out
                // when the points text is empty or the kind isn't customer_reward.
                if (rows.kind == "customer_reward" && rowState.points.isNotEmpty()) {
                    Text("${rowState.points}%", color = brand.ink, style = MaterialTheme.typography.titleSmall)
                }
            }
        }
        // The early return keeps the editable form below from being drawn under the list.
        return
    }
    // Editable branch. Each field writes straight into its rowState, so edits live in
    // SettingsTabState and not in local Compose state.
    state.rows.forEachIndexed { index, rowState ->
        Row(Modifier.fillMaxWidth().testTag("SettingsRow_${rowState.row.field}"), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The " *" is added to the label here, so the name field is always shown as required.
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
            // The id is copied into a local val so the null check below holds for the very value
            // that the archive lambda captures.
            val id = rowState.id
            // Three cases follow. A saved row that can be archived gets an archive button. An
            // unsaved row (null id) gets a remove button. A saved row that can't be archived gets
            // no button at all.
            if (rowState.row.canArchive && id != null) {
                // Archive is not gated by rowsOn, while remove and add are. It calls
                // actions.archive, whereas remove and add change the local tab state.
                IconButton(onClick = { actions.archive(id) }, modifier = Modifier.padding(top = 8.dp).testTag("SettingsArchive$id")) {
                    Icon(Icons.Filled.Archive, contentDescription = "${rows.archive} ${rowState.name}")
                }
            } else if (id == null) {
                // The remove tag uses the list index, not a field, so tags shift when an earlier
                // row is removed.
                IconButton(onClick = { state.removeRow(rowState) }, enabled = state.rowsOn, modifier = Modifier.padding(top = 8.dp).testTag("SettingsRemoveRow$index")) {
                    Icon(Icons.Filled.Remove, contentDescription = "${rows.remove} ${rowState.row.label}")
                }
            }
        }
    }
    FilledTonalButton(onClick = { state.addRow() }, enabled = state.rowsOn, modifier = Modifier.testTag("SettingsAddRow")) {
        ButtonWords(Icons.Filled.Add, rows.add)
    }
}

/**
 * Lists the archived entries under the page's archived title, each with a restore button when the
 * entry allows it and the view is not read-only.
 */
@Composable
fun ArchivedCard(page: SettingsPage, readOnly: Boolean, actions: SettingsActions) {
    // The brand is read through localBrand here, unlike the LocalBrand that most other cards use.
    val b = localBrand.current
    Part(page.archivedTitle, tag = "SettingsArchived") {
        if (page.archivedIntro.isNotEmpty()) FormNote(page.archivedIntro)
        page.archived.forEach { a ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Archive, contentDescription = null, modifier = Modifier.size(20.dp), tint = b.muted)
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) { Text(a.name, style = MaterialTheme.typography.titleSmall, color = b.ink); if (a.note.isNotEmpty()) Text(a.note, style = MaterialTheme.typography.bodySmall, color = b.muted) }
                // remember keyed on actions and the entry keeps the same click lambda across
                // recompositions until either key changes by equals. The test tag uses the entry's
                // locationId.
                if (a.canRestore && !readOnly) FilledTonalButton(onClick = remember(actions, a) { { actions.restore(a) } }, modifier = Modifier.testTag("SettingsRestore${a.locationId}")) { ButtonWords(Icons.Filled.Unarchive, a.restore) }
            }
        }
    }
}

/** Lists the spots, one row each, with a set button when spots can be set and the card is not busy. */
@Composable
fun SpotsCard(spots: SettingsSpots, busy: Boolean, actions: SettingsActions) {
    val brand = LocalBrand.current
    if (spots.intro.isNotEmpty()) FormNote(spots.intro)
    spots.spots.forEach { spot ->
        Row(
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Place, contentDescription = null,
                tint = if (spot.set) MaterialTheme.colorScheme.primary else brand.muted,
                modifier = Modifier.size(22.dp),
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(spot.name, color = brand.ink, style = MaterialTheme.typography.titleSmall)
                Text(spot.state, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
                if (spot.meta.isNotEmpty()) Text(spot.meta, color = brand.muted, style = MaterialTheme.typography.bodySmall)
            }
            if (spots.canSet && !busy) {
                // The lambda is remembered per actions and spot, and it passes only the spot's
                // locationId to actions.spot.
                val onClick = remember(actions, spot) { { actions.spot(spot.locationId) } }
                FilledTonalButton(onClick, Modifier.testTag("SettingsSpot${spot.locationId}")) {
                    ButtonWords(Icons.Filled.Place, spot.button)
                }
            }
        }
    }
    // The phone note comes after the whole list, not per spot.
    if (spots.phone.isNotEmpty()) FormNote(spots.phone)
}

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
    // Each line gets a bullet and is drawn even when whenOnTitle is empty.
    s.whenOn.forEach { line -> Text("• $line", color = brand.soft, style = MaterialTheme.typography.bodyMedium) }
    if (s.whenOffTitle.isNotEmpty()) {
        Text(
            s.whenOffTitle,
            color = brand.ink,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
    // whenOff is a single text, unlike the whenOn list, so it gets no bullet.
    if (s.whenOff.isNotEmpty()) {
        Text(s.whenOff, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
    }
    if (s.kept.isNotEmpty()) FormNote(s.kept)
    if (s.who.isNotEmpty()) FormNote(s.who)
    // The next-step text and its button come as a pair. The button always asks actions to switch
    // to the "stock" tab, whatever the text says.
    if (s.next.isNotEmpty()) {
        Text(
            s.next,
            color = brand.ink,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 4.dp)
        )
        FilledTonalButton(
            onClick = { actions.tab("stock") },
            modifier = Modifier.testTag("SettingsSwitchNext")
        ) {
            ButtonWords(Icons.AutoMirrored.Filled.ArrowForward, s.nextButton)
        }
    }
}

/** A toggle card. */
@Composable
fun SwitchCard(sw: SettingsSwitch, readOnly: Boolean, actions: SettingsActions) {
    val brand = LocalBrand.current
    // readOnly is only handed down to the body, where it disables the switch.
    Part(sw.title, tag = "SettingsSwitchCard") {
        switchCardContent(sw, brand, actions, readOnly)
    }
}

// Wallets settings card.
@Composable
fun WalletsCard(w: SettingsWallets, readOnly: Boolean, actions: SettingsActions) {
    val brand = LocalBrand.current
    // The tablet flag becomes the wide argument, which sets how wallet tiles size themselves.
    val tablet = LocalTablet.current
    Part(w.title, tag = "SettingsWallets") {
        WalletsCardContent(w, brand, tablet, readOnly, actions)
    }
}

// Body of the wallets card: active wallets and archived wallets with their actions.
@Composable
internal fun WalletsCardContent(w: SettingsWallets, t: Brand, wide: Boolean, readOnly: Boolean, actions: SettingsActions) {
    // The "none" text shows whenever it is non-empty, even if the wallet list is not.
    if (w.none.isNotEmpty()) Text(w.none, color = t.muted, style = MaterialTheme.typography.bodyMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // On wide screens each tile is 300dp, so FlowRow packs several per line with 12dp gaps.
        // Otherwise each tile fills the width and stacks one per line.
        w.wallets.forEach { wallet ->
            Surface(Modifier.then(if (wide) Modifier.width(300.dp) else Modifier.fillMaxWidth()).testTag("SettingsWallet${wallet.walletId}"), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceContainerHigh) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(wallet.chip, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    Text(wallet.name, color = t.ink, style = MaterialTheme.typography.titleSmall)
                    if (wallet.sub.isNotEmpty()) Text(wallet.sub, color = t.muted, style = MaterialTheme.typography.bodySmall)
                    wallet.tags.forEach { tag -> Text(tag, color = t.soft, style = MaterialTheme.typography.bodySmall) }
                    if (wallet.last.isNotEmpty()) {
                        // The chip tone is danger for "short" and warning for "over". Any other
                        // value, an empty one included, gets success.
                        val toneColor = when (wallet.lastChip) { "short" -> t.danger; "over" -> t.warning; else -> t.success }
                        Text(wallet.last, color = t.soft, style = MaterialTheme.typography.bodySmall)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(wallet.lastChipText, color = toneColor, style = MaterialTheme.typography.labelMedium)
                            Text("  ·  ${wallet.lastBalance}", color = t.soft, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // Archiving calls actions.wallet with true, and restoring (in the archived
                    // list below) calls it with false.
                    if (!readOnly) TextButton({ actions.wallet(wallet, true) }, modifier = Modifier.testTag("SettingsWalletArchive${wallet.walletId}")) { ButtonWords(Icons.Filled.Archive, w.archive) }
                }
            }
        }
    }
    // This web note is always shown, with or without wallets.
    InfoBar(BarTone.Info, Words.t("settings_wallet_web"))
    if (w.archived.isNotEmpty()) {
        Text(w.archivedTitle, color = t.ink, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 4.dp))
        // The archived section, title included, only appears when at least one wallet is archived.
        // Each row lines a name up with its restore button.
        w.archived.forEach { wallet -> Row(verticalAlignment = Alignment.CenterVertically) { Text(wallet.name, style = MaterialTheme.typography.bodyMedium, color = t.ink, modifier = Modifier.weight(1f)); if (!readOnly) TextButton({ actions.wallet(wallet, false) }, modifier = Modifier.testTag("SettingsWalletRestore${wallet.walletId}")) { ButtonWords(Icons.Filled.Unarchive, w.restore) } } }
    }
}

/**
 * One Part per info part, each line a label on the left and a status-coloured value on the right.
 */
@Composable
fun InfoCard(parts: List<SettingsInfoPart>) {
    val brand = localBrand.current
    parts.forEach { part ->
        Part(part.title, tag = "SettingsInfo_" + part.title.take(16)) {
            part.lines.forEach { line ->
                val color = when (line.state) { "ok" -> brand.success; "bad" -> brand.danger; else -> brand.ink }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // The 0.45 and 0.55 weights split the row width between label and value, no
                    // matter how long either text is.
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

/**
 * Shows the machines with their facts and actions. While not ready it shows only the help note and
 * a warning.
 */
@Composable
fun MachinesCard(m: SettingsMachines, readOnly: Boolean, actions: SettingsActions) {
    val brand = localBrand.current
    Part(m.title, tag = "SettingsMachines") {
        if (m.help.isNotEmpty()) FormNote(m.help)
        // return@Part leaves only the Part's content lambda. The machine list, the device notes
        // and the add button are all skipped, while the help note above stays.
        if (!m.ready) {
            InfoBar(BarTone.Warning, m.notReady)
            return@Part
        }
        // The "none" text needs both an empty list and a non-empty message.
        if (m.machines.isEmpty() && m.none.isNotEmpty()) Text(m.none, color = brand.muted, style = MaterialTheme.typography.bodyMedium)
        // Entrance wave: each machine card animates in by its index.
        m.machines.forEachIndexed { i, machine ->
            Surface(
                Modifier.fillMaxWidth().testTag("SettingsMachine${machine.machineId}").animateEnter(i),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) { machineRow(machine, brand, readOnly, m, actions) }
        }
        if (m.deviceNone.isNotEmpty()) FormNote(m.deviceNone)
        FormNote(Words.t("settings_machine_device"))
        if (!readOnly) {
            // Adding a machine passes null to actions.machine, whereas editing passes the
            // machine's id.
            FilledTonalButton(onClick = { actions.machine(null) }, modifier = Modifier.testTag("SettingsMachineAdd")) {
                ButtonWords(Icons.Filled.Add, m.add)
            }
        }
    }
}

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
    // The end and bottom paddings are smaller than the start and top, so the text buttons at the
    // bottom sit nearer the tile's edge.
    Column(
        Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.PointOfSale,
                null,
                Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            // fill = false lets the name take only the width it needs (up to the space left), so
            // the device label follows right after it and isn't pushed to the far edge.
            Text(
                machine.name,
                Modifier.weight(1f, fill = false),
                color = brand.ink,
                style = MaterialTheme.typography.titleSmall,
            )
            // "here" wins over other: a machine marked as this device never shows the other-device
            // label.
            if (machine.here) {
                Spacer(Modifier.width(8.dp))
                Icon(
                    Icons.Filled.PhoneAndroid,
                    null,
                    Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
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
                        // The spoken description joins the label and otherTip, so a screen reader
                        // hears the tip that isn't shown on screen.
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
                // Remove passes both the machine and the whole machines model to actions, and it
                // is tinted in the error colour.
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

// Fades the modifier in once, staggering the start by index (capped at 10 steps);
// with reduced motion it starts fully shown.
@Composable
private fun Modifier.animateEnter(index: Int): Modifier {
    // The reduce-motion setting is read when the tile enters. The remembered Animatable has no
    // key, so a later change of the setting does not reset it.
    val reduce = rememberReduceMotion()
    val shown = remember { Animatable(if (reduce) 1f else 0f) }
    LaunchedEffect(Unit) {
        // The delay is index × 30ms, capped at 10 steps: index 3 waits 90ms, and index 15 waits
        // 300ms, the same as index 10. With reduced motion the value already starts at 1, so there
        // is nothing to animate.
        shown.animateTo(1f, tween(220, delayMillis = index.coerceAtMost(10) * 30, easing = Motion.easeOut))
    }
    // Reading shown.value during composition makes the tile recompose on each frame of the fade.
    return alpha(shown.value)
}
