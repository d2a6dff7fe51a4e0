/*
 * Shows the phones page. It lists each person as a card with their phone state and approve, reject
 * and unlink actions. PhonesPage builds a PhonesModel per session and loads it once. Every action
 * is launched on the main dispatcher through the model's functions, and reject and unlink first go
 * through a confirm question. The content becomes lazy list items: one table surface in table
 * mode, or one animated card per person otherwise. Each is drawn by PersonRow, whose layout
 * depends on LocalTablet and on whether the office is live.
 */
package com.obrevik.posv3.ui.phones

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.PhonesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeFrame
import com.obrevik.posv3.ui.common.OfficeLive
import com.obrevik.posv3.ui.common.OfficeWebBar
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.StatusLabel
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.phones.ComposableSingletonsPhonesPage.approveLabel
import com.obrevik.posv3.ui.phones.ComposableSingletonsPhonesPage.rejectLabel
import com.obrevik.posv3.ui.phones.ComposableSingletonsPhonesPage.unlinkLabel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Phones — see [PhonesModel]. */
@Composable
fun PhonesPage(
    session: Session,
    source: suspend (Session) -> PhonesScreen = { PhonesService.forSession(it).screen() },
) {
    // Keyed on session only, so a new session builds a fresh model while a changed source on its
    // own keeps the existing model.
    val model = remember(session) { PhonesModel(session, source = source) }
    val scope = rememberCoroutineScope()
    // All model work runs on the main thread, and immediate dispatch runs it at once when the
    // caller is already there instead of waiting for the next frame.
    val dispatcher = Dispatchers.Main.immediate
    val asking = rememberAsking()
    // Keyed on the model, so the first load runs once per session and again only when a new
    // session replaces the model.
    LaunchedEffect(model) { launch(dispatcher) { loadPhones(model) } }

    // Live refresh is offered only when the model has an office; otherwise null is passed and the
    // frame gets no live hook.
    val live = if (model.office == null) null
    else OfficeLive({ scope.launch(dispatcher) { refreshPhones(model) } }, officeWebPage(session, "phones"))

    // approve, reject, unlink
    val actions = PhoneActions(
        { card -> scope.launch(dispatcher) { approvePhone(model, card) } },
        { card ->
            val reject = ModuleWords.l("rpos_phones_reject")
            // Rejection is not started directly: the question carries the card's name in its
            // message, and its trailing action launches rejectPhone. Approve, by contrast,
            // launches at once.
            asking.ask(Question(
                reject,
                ModuleWords.l("rpos_phones_reject_confirm", card.name),
                reject,
                Icons.Filled.Close,
                true,
            ) { scope.launch(dispatcher) { rejectPhone(model, card) } })
        },
        { card ->
            val unlink = ModuleWords.l("rpos_phones_unlink")
            // Unlink follows the same confirm pattern as reject, with its own words and icon.
            asking.ask(Question(
                unlink,
                ModuleWords.l("rpos_phones_unlink_confirm", card.name),
                unlink,
                Icons.Filled.LinkOff,
                true,
            ) { scope.launch(dispatcher) { unlinkPhone(model, card) } })
        },
    )

    // The frame gets the title, lead, the state to render, a reload callback, the web bar, the
    // optional live hook and the confirm dialog host. Its trailing lambda adds the list items and
    // receives whether to lay them out as a table.
    OfficeFrame(
        ModuleWords.l("rpos_phones_title"),
        ModuleWords.l("rpos_phones_lead"),
        "Phones",
        model.state,
        { scope.launch(dispatcher) { reloadPhones(model) } },
        { OfficeWebBar(session, Words.t("phones_web_note"), "phones", "Phones") },
        live,
        { ConfirmDialog(asking) },
    ) { tableMode ->
        val screen = model.state.screen ?: return@OfficeFrame
        // Nothing is emitted until the state holds a screen. Each person becomes a card built from
        // the server-kept flag and the current live flag, so cards are rebuilt whenever either
        // changes.
        val people = screen.people.map { PhoneCard.of(it, screen.serverKept, model.state.live) }

        // The server keeps the list, but nobody has a phone or a waiting request yet.
        if (screen.serverKept && screen.people.none { it.phone != null || it.waiting != null }) {
            // This can appear above a non-empty list, since people may exist without any phone or
            // waiting request.
            item(key = "onServer") { OnServerNote(Modifier.animateItem(placementSpec = Motion.settle())) }
        }

        // When the list is empty and server-kept, the onServer note above already shows, so at
        // most one empty-state note appears.
        if (people.isNotEmpty()) {
            if (tableMode) {
                // Table mode puts all rows inside a single item, so rows are not animated one by
                // one.
                item(key = "table") {
                    Surface(
                        modifier = Modifier.fillMaxWidth().testTag("PhonesTable"),
                        shape = MaterialTheme.shapes.large,
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                    ) {
                        Column {
                            // Dividers go only between rows: index 0 has none, so three people
                            // give two dividers.
                            people.forEachIndexed { i, card ->
                                if (i > 0) HorizontalDivider(color = LocalBrand.current.line)
                                PersonRow(card, actions, model.state.live)
                            }
                        }
                    }
                }
            } else {
                // Keys come from card ids and must not repeat, because lazy list keys have to be
                // unique.
                people.forEachIndexed { index, card ->
                    item(key = "person${card.id}") {
                        // Fade-in is staggered by 30 ms per index, capped at index 10. Index 3
                        // waits 90 ms, and index 15 waits the same 300 ms as index 10.
                        Box(
                            Modifier.animateItem(
                                fadeInSpec = tween(220, delayMillis = index.coerceAtMost(10) * 30, easing = Motion.easeOut),
                            ),
                        ) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (card.waiting) MaterialTheme.colorScheme.surfaceContainerHigh
                                    else MaterialTheme.colorScheme.surfaceContainerLow,
                                ),
                            ) {
                                PersonRow(card, actions, model.state.live)
                            }
                        }
                    }
                }
            }
        } else if (!screen.serverKept) {
            // Shown only for an empty list that the device keeps. An empty server-kept list
            // already got the onServer note.
            item(key = "none") { NoPhonesNote(Modifier.animateItem(placementSpec = Motion.settle())) }
        }
    }
}

@Composable
private fun PersonRow(card: PhoneCard, actions: PhoneActions, live: Boolean) {
    val brand = LocalBrand.current
    val tablet = LocalTablet.current
    // The head shows a round avatar with initials from the name, then the name and, when present,
    // the username.
    val head: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(modifier = Modifier.size(40.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        PhoneCard.initials(card.name),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
            }
            Spacer(Modifier.width(14.dp))
            Column {
                Text(card.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = brand.ink)
                if (card.username.isNotEmpty()) {
                    Text(card.username, style = MaterialTheme.typography.bodySmall, color = brand.muted)
                }
            }
        }
    }
    // The labels part stacks status chips in a wrapping row, then the card's detail lines, then
    // the italic own text when it is not empty.
    val labels: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                card.labels.forEach { StatusLabel(it.text, it.tone, it.icon) }
            }
            card.lines.forEach { Text(it, style = MaterialTheme.typography.bodySmall, color = brand.muted) }
            if (card.own.isNotEmpty()) {
                Text(card.own, style = MaterialTheme.typography.bodySmall, color = brand.muted, fontStyle = FontStyle.Italic)
            }
        }
    }
    // Approve and reject are both gated by canApprove, and unlink by canUnlink. When neither
    // applies, no button row is drawn.
    val hasActions = card.canApprove || card.canUnlink
    val buttons: @Composable () -> Unit = {
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Reject and unlink share error-coloured text buttons, while approve uses the filled
            // button.
            val colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
            if (card.canApprove) {
                // Reject and approve tags use waitingPhoneId, while unlink uses phoneId, so tests
                // find each by the phone it acts on.
                TextButton(
                    { actions.reject(card) },
                    modifier = Modifier.testTag("PhoneReject${card.waitingPhoneId}"),
                    colors = colors,
                ) { rejectLabel() }
                Button({ actions.approve(card) }, modifier = Modifier.testTag("PhoneApprove${card.waitingPhoneId}")) {
                    approveLabel()
                }
            }
            if (card.canUnlink) {
                TextButton(
                    { actions.unlink(card) },
                    modifier = Modifier.testTag("PhoneUnlink${card.phoneId}"),
                    colors = colors,
                ) { unlinkLabel() }
            }
        }
    }
    // The whole row gets a test tag by person id and a spoken description from the card.
    val cardModifier = Modifier.fillMaxWidth().testTag("PhonePerson${card.id}").semantics {
        contentDescription = card.spoken
    }

    // On a tablet, head and labels split the free width 2 to 3. Buttons appear only while live, so
    // a non-live tablet row shows no actions even when hasActions is true.
    if (tablet) {
        Row(modifier = cardModifier.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(2f)) { head() }
            Spacer(Modifier.width(16.dp))
            Box(Modifier.weight(3f)) { labels() }
            // While live the button column keeps its width, even on rows without buttons.
            if (live) {
                Spacer(Modifier.width(8.dp))
                // A fixed 300 dp keeps the labels column aligned across rows whether or not a row
                // has buttons.
                Box(Modifier.width(300.dp)) {
                    if (hasActions) buttons()
                }
            }
        }
    } else {
        // The phone layout trims its bottom padding to 8 dp when a button row closes the card, and
        // uses 16 dp otherwise.
        Column(
            modifier = cardModifier.padding(
                start = 16.dp, top = 16.dp, end = 16.dp,
                bottom = if (hasActions) 8.dp else 16.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            head(); labels()
            if (hasActions) {
                Box(Modifier.fillMaxWidth()) { buttons() }
            }
        }
    }
}

// The server keeps the list, but no phone is linked or waiting yet.
@Composable
private fun LazyItemScope.OnServerNote(modifier: Modifier) {
    // Wraps the shared server-note content in a box that carries the item's animation modifier.
    Box(modifier) { ComposableSingletonsPhonesPage.onServerNote(this@OnServerNote) }
}

// Nobody has a phone and the list is kept on this device.
@Composable
private fun LazyItemScope.NoPhonesNote(modifier: Modifier) {
    // Same wrapper as the server note, for the device-kept empty state.
    Box(modifier) { ComposableSingletonsPhonesPage.noPhonesNote(this@NoPhonesNote) }
}
