/*
 * Draws the point-of-sale top bar from one Session. The title has two lines: the page name, then
 * the shop name beside a clock that ticks every second. The actions show a role badge that opens a
 * read-only list of capabilities, an account badge whose menu passes string keys to onAccount or
 * calls onSignOut, and a free-plan chip. Two LaunchedEffects keyed on the session write the clock
 * and shop name into remembered state, so a new Session restarts both. Three flags open the
 * account menu and two dialogs, and opening the free-plan dialog starts loading the limits it
 * shows.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.Limits
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import kotlinx.coroutines.delay
import java.time.format.DateTimeFormatter

/** Top app bar: page title with shop name and clock, role and account menus, and the free-plan and pair-a-device dialogs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PosTopBar(
    title: String,
    session: Session,
    onSignOut: () -> Unit,
    onMenu: () -> Unit,
    onMe: () -> Unit,
    onPair: () -> Unit,
    onStartFree: (() -> Unit)? = null,
    onAccount: (String) -> Unit = {},
) {
    // The shop's local time in its own timezone, refreshed every second.
    val clock = remember { mutableStateOf("") }
    LaunchedEffect(session) {
        // The formatter is built once per effect run and reused on every tick. In an English
        // locale, 3:05 pm on March 4 renders as "Mar 4, 3:05 PM" in the shop's timezone.
        val fmt = DateTimeFormatter.ofPattern("MMM d, h:mm a")
        while (true) {
            clock.value = ShopClock.at(session.info.timezone).format(fmt)
            // The loop ends only when the effect is cancelled, which happens when the bar leaves
            // composition or the session changes. A one-second step means the minute changes at
            // most about a second late.
            delay(1_000)
        }
    }
    // Keyed on session, so a new session starts from its own info.name rather than the previous
    // shop's name.
    val shopName = remember(session) { mutableStateOf(session.info.name) }
    // Refresh the shown shop name after each sync round.
    LaunchedEffect(session) {
        // Each emission is only a signal: its value is ignored and the name is re-read from
        // session.info. If sync or last is null, the safe calls skip collecting and the name stays
        // as first read.
        session.sync?.last?.collect {
            shopName.value = session.info.name
        }
    }
    // These flags are remembered without a key, so they keep their values across a session change.
    var showPair by remember { mutableStateOf(false) }
    var showOverflow by remember { mutableStateOf(false) }
    var showFree by remember { mutableStateOf(false) }
    var freeLimits by remember { mutableStateOf<Limits?>(null) }
    // Runs each time showFree flips and loads only when it becomes true. freeLimits is never
    // cleared on close, so reopening shows the last loaded numbers until the new load returns.
    // Closing the dialog cancels a pending load.
    LaunchedEffect(showFree) { if (showFree) freeLimits = freeLimitsOf(session) }

    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
        title = {
            Column {
                Text(
                    title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                // Until the first tick sets clock, it is empty, so the line briefly ends in "· ".
                Text(
                    "${shopName.value} · ${clock.value}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = onMenu) {
                Icon(Icons.Outlined.Menu, contentDescription = "Menu")
            }
        },
        actions = {
            var showRole by remember { mutableStateOf(false) }
            // Role badge; tapping it lists the session's capabilities.
            val roleText =
                session.auth.singleClaim()?.shortLabel
                    ?: run {
                        val c = session.auth.claims
                        // This fallback applies when singleClaim() yields null. No claims shows a
                        // dash, one claim shows its label, and claims labelled A and B show "A/B".
                        when {
                            c.isEmpty() -> "—"
                            c.size == 1 -> c.first().shortLabel
                            else -> c.joinToString("/") { it.shortLabel }
                        }
                    }
            IconButton(onClick = { showRole = !showRole }) {
                // The role text also goes into contentDescription, so screen readers announce it.
                Icon(roleBadgeIcon(roleText), contentDescription = "Your role: $roleText")
            }
            DropdownMenu(expanded = showRole, onDismissRequest = { showRole = false }) {
                // Every entry in this menu is disabled, so it only displays information and no tap
                // does anything.
                session.capabilities.center?.let { centerLabel ->
                    DropdownMenuItem(
                        text = { Text(centerLabel) },
                        onClick = {},
                        enabled = false,
                    )
                }
                for (line in session.capabilities.labelled) {
                    DropdownMenuItem(text = { Text(line, color = MaterialTheme.colorScheme.onSurfaceVariant) }, onClick = {}, enabled = false)
                }
                // The divider appears only when labelled lines were drawn above it.
                if (session.capabilities.labelled.isNotEmpty()) {
                    HorizontalDivider()
                }
                val sameRole = session.auth.claims.singleOrNull()?.displayName ?: roleText
                // When the claim count is not one, the switching note shows. With exactly one
                // claim, the spectating note shows only if this session is not the actor.
                // Otherwise neither note appears.
                if (session.auth.claims.size != 1) {
                    DropdownMenuItem(
                        text = { Text("$roleText (the shown role changes when you switch shops)", color = MaterialTheme.colorScheme.onSurfaceVariant) },
                        onClick = {},
                        enabled = false,
                    )
                } else if (!session.isActor) {
                    DropdownMenuItem(
                        text = { Text("$sameRole (spectating — no alternate role while the owner works)", color = MaterialTheme.colorScheme.onSurfaceVariant) },
                        onClick = {},
                        enabled = false,
                    )
                }
                // With no claims, this hint appears together with the switching note, whose role
                // text is then the dash.
                if (session.auth.claims.isEmpty()) {
                    Text(
                        "Picking a role on this device won't set it yet.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    )
                }
            }
            // Who is signed in; tapping opens the account menu.
            IconButton(onClick = { showOverflow = true }) {
                // The badge falls back from attendant name to real name to the auth user's
                // display, then keeps at most the first 24 characters.
                MarkerBadge(
                    text = (session.me.attendantName
                        ?: session.realName ?: session.auth.user().display).take(24),
                    tint = MarkerTint.YOU,
                )
            }
            DropdownMenu(expanded = showOverflow, onDismissRequest = { showOverflow = false }) {
                // The menu is headed by the same shopName state that the title uses, so a sync
                // refresh updates both.
                DropdownMenuItem(
                    text = { Text(shopName.value, fontWeight = FontWeight.Medium) },
                    onClick = {},
                    enabled = false,
                )
                HorizontalDivider()
                // Each account entry sends a fixed key to onAccount ("profile", "pin", "shops",
                // "pause") and closes the menu.
                DropdownMenuItem(text = { Text("My account") }, onClick = { onAccount("profile"); showOverflow = false })
                DropdownMenuItem(
                    text = { Text("Change or forget PIN") },
                    onClick = { onAccount("pin"); showOverflow = false },
                )
                // On a hub, the change-shop entry is left out.
                if (!session.auth.isHub) {
                    DropdownMenuItem(
                        text = { Text("Change shop") },
                        onClick = { onAccount("shops"); showOverflow = false },
                    )
                }
                // Pairing opens this bar's own dialog instead of calling a callback. The menu is
                // closed first so the two do not overlap.
                DropdownMenuItem(
                    text = { Text("Pair a device") },
                    onClick = { showOverflow = false; showPair = true },
                )
                // Pause is offered only while the signed-in person is marked as working.
                if (session.me.isWorking) {
                    DropdownMenuItem(
                        text = { Text("Pause", fontWeight = FontWeight.Medium) },
                        onClick = { onAccount("pause"); showOverflow = false },
                    )
                }
                DropdownMenuItem(
                    text = { Text("Sign out", fontWeight = FontWeight.Medium) },
                    onClick = { showOverflow = false; onSignOut() },
                )
            }
            FreeChip(session, onShow = { showFree = true })
        },
    )
    if (showFree) {
        // The delegated var is copied to a local val so the null check below can smart-cast it.
        val limits = freeLimits
        AlertDialog(
            onDismissRequest = { showFree = false },
            icon = { Icon(Icons.Outlined.Info, contentDescription = null) },
            title = { Text("Free plan") },
            modifier = Modifier.testTag("FreeChipDialog"),
            text = {
                Text(
                    if (limits == null) {
                        "Loading your limits…"
                    } else {
                        "${limits.devices} devices · ${limits.workers} people · ${limits.products} products\n" +
                            "No expiry — the numbers are the honest boundary. " +
                            "BACKLOG:surface-b-product-criteria-gate: the numbers here get a legibility pass (product-criteria gate)."
                    },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { showFree = false },
                ) { Text("OK") }
            },
        )
    }
    // This dialog only gives instructions. Both of its exits just clear showPair.
    if (showPair) {
        AlertDialog(
            onDismissRequest = { showPair = false },
            confirmButton = {
                TextButton(
                    onClick = { showPair = false },
                    modifier = Modifier.testTag("PairDeviceAcknowledge"),
                ) { Text("OK") }
            },
            icon = { Icon(Icons.Outlined.Info, contentDescription = null) },
            title = { Text("Pair a device") },
            text = {
                Text(
                    "A device joins your shop on first sign-in: you enter a pairing code and set " +
                        "its name + a response PIN ON THE NEW DEVICE (that step stays the owner's). " +
                        "Generate a code here, then enter it there to pair.",
                )
            },
        )
    }
}
