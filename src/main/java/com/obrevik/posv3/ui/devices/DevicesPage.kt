/*
 * Shows the paired devices and lets a live office pair new ones or revoke them. One DevicesModel
 * is kept per session, and loading starts as soon as the page enters composition. Every model call
 * is launched on the main dispatcher, either from the composition scope or from the load effect.
 * Each render reads model.state.screen, maps every DeviceRow through DeviceCard.of and hands the
 * result to DeviceRowView. Above the rows come an optional pairing-code card and an optional
 * storage warning. Revoking goes through a confirm question first; pairing and refreshing exist
 * only while the model has an office.
 */
package com.obrevik.posv3.ui.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.DeviceCode
import com.obrevik.pos.core.DevicesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeFab
import com.obrevik.posv3.ui.common.OfficeFrame
import com.obrevik.posv3.ui.common.OfficeLive
import com.obrevik.posv3.ui.common.OfficeWebBar
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.StatusLabel
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.common.rememberAsking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Paired devices — see [DevicesModel]. */
@Composable
fun DevicesPage(
    session: Session,
    source: suspend (Session) -> DevicesScreen = { DevicesService.forSession(it).screen() },
) {
    // One model per session; the load effect below is keyed on it.
    val model = remember(session) { DevicesModel(session, source = source) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs the model calls at once when already on the main thread, so model state
    // is only touched there.
    val dispatcher = Dispatchers.Main.immediate
    val asking = rememberAsking()
    // Keyed on the model, so a new session cancels the old load and starts one for the new model.
    LaunchedEffect(model) { launch(dispatcher) { loadDevices(model) } }

    // Pairing a new device and revoking one need the office, so both hang off the live bar.
    val live = if (model.office == null) null else OfficeLive(
        { scope.launch(dispatcher) { refreshDevices(model) } },
        officeWebPage(session, "devices"),
        OfficeFab(ModuleWords.l("rpos_devices_pair"), Icons.Filled.Add, "DevicesPair") {
            // The code card further down appears whenever model.code is set.
            scope.launch(dispatcher) { pairDevice(model) }
        },
    )
    // Tapping revoke only asks; unpairDevice is launched from the lambda given to the question,
    // which ConfirmDialog(asking) in the frame shows.
    val revoke: (DeviceCard) -> Unit = { card ->
        val words = ModuleWords.l("rpos_devices_revoke")
        asking.ask(Question(
            words,
            ModuleWords.l("rpos_devices_revoke_confirm", card.name),
            words,
            Icons.Filled.LinkOff,
            true,
        ) { scope.launch(dispatcher) { unpairDevice(model, card) } })
    }

    OfficeFrame(
        ModuleWords.l("rpos_devices_title"),
        ModuleWords.l("rpos_devices_lead"),
        "Devices",
        model.state,
        { scope.launch(dispatcher) { loadDevicesAgain(model) } },
        { OfficeWebBar(session, Words.t("devices_web_note"), "devices", "Devices") },
        live,
        { ConfirmDialog(asking) },
    ) { _ ->
        val screen = model.state.screen ?: return@OfficeFrame
        // Closing the card clears model.code, which drops this item on the next render.
        model.code?.let { code ->
            item(key = "code") { CodeCard(code) { model.code = null } }
        }
        // Present only when the screen reports copies over their limit; its used and allowed
        // megabytes fill the warning text.
        screen.copiesFull?.let { full ->
            item(key = "full") {
                InfoBar(
                    BarTone.Warning,
                    ModuleWords.l("rpos_devices_copies_full", full.usedMb.toString(), full.allowedMb.toString()),
                    tag = "DevicesCopiesFull",
                )
            }
        }
        // Cards are rebuilt on every render from the current screen, so a device row updates as
        // soon as the state does. canRevoke takes model.state.live, so while offline no card
        // offers revoking.
        val cards = screen.devices.map { DeviceCard.of(it, screen.thisDevice, model.state.live) }
        // Exactly one of two empty items is chosen, by serverKept, so the message says whether the
        // office holds the rows.
        if (cards.isEmpty()) {
            // A server-kept list with no rows means the office holds them, not that there are none.
            item(
                key = "none",
                content = if (screen.serverKept) ComposableSingletonsDevicesPage.serverDevicesEmpty
                else ComposableSingletonsDevicesPage.noDevicesEmpty,
            )
        }
        // Keys are "device" plus the device id, apart from the fixed "code", "full" and "none"
        // keys.
        cards.forEach { card ->
            item(key = "device${card.id}") {
                // This device's card stands out with the higher container colour.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = if (card.mine) MaterialTheme.colorScheme.surfaceContainerHigh
                        else MaterialTheme.colorScheme.surfaceContainerLow,
                    ),
                ) { DeviceRowView(card, revoke) }
            }
        }
    }
}

@Composable
private fun DeviceRowView(card: DeviceCard, revoke: (DeviceCard) -> Unit) {
    val brand = LocalBrand.current
    // contentDescription is card.spoken, so a screen reader hears name, labels and lines as one
    // sentence run. The bottom padding is 8dp when the revoke row follows and 16dp otherwise.
    Column(
        Modifier.fillMaxWidth().testTag("Device${card.id}").semantics { contentDescription = card.spoken }
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = if (card.canRevoke) 8.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(card.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = brand.ink)
        if (card.labels.isNotEmpty()) {
            // Labels wrap onto further rows when they don't fit across the card.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // No onClick is passed, so these labels can't be tapped.
                card.labels.forEach { StatusLabel(it.text, it.tone, it.icon) }
            }
        }
        card.lines.forEach { Text(it, style = MaterialTheme.typography.bodySmall, color = brand.muted) }
        // Shown only for a live, unrevoked device that is not this one. For example, the row whose
        // id equals thisDevice never gets it.
        if (card.canRevoke) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // The error colour marks revoking as destructive, and a tap goes through the
                // confirm question in revoke.
                TextButton(
                    { revoke(card) },
                    modifier = Modifier.testTag("DeviceRevoke${card.id}"),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = ComposableSingletonsDevicesPage.revokeButtonContent,
                )
            }
        }
    }
}

// The minted pairing code, typed on the new device before it runs out.
@Composable
private fun CodeCard(code: DeviceCode, onClose: () -> Unit) {
    // The primary container colour sets the code apart from the device cards below it.
    Card(
        modifier = Modifier.fillMaxWidth().testTag("DevicesCode"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(ModuleWords.l("rpos_devices_code_lead"), style = MaterialTheme.typography.bodyMedium)
            // Monospace and bold keep each character distinct for typing on the other device.
            Text(
                code.code,
                Modifier.testTag("DevicesCodeText"),
                style = MaterialTheme.typography.headlineMedium,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Bold,
            )
            // The minutes value comes with the minted code and is only shown here; nothing on this
            // page counts it down.
            Text(
                ModuleWords.l("rpos_devices_code_minutes", code.minutes.toString()),
                style = MaterialTheme.typography.bodySmall,
            )
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // onClose is the page's lambda that sets model.code to null.
                TextButton(onClose, modifier = Modifier.testTag("DevicesCodeClose"), content = ComposableSingletonsDevicesPage.closeButtonContent)
            }
        }
    }
}
