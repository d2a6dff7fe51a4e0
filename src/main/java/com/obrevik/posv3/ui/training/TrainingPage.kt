/*
 * Builds the training screen. TrainingPage keeps one TrainingModel per session and loads it once
 * when the model is created. It hands the model's state to OfficeFrame, which draws a lazy list of
 * up to three items: the training tile, the open request and the earlier requests. Every action
 * (retry, live refresh, sending the form, confirmed cancel) is launched on the same composition
 * scope with Dispatchers.Main.immediate and calls a helper that takes the model. Whether the tile
 * shows a request button, a web link or neither depends on state.live, on whether a request is
 * open and on whether a form exists.
 */
package com.obrevik.posv3.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EventBusy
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.HomeTraining
import com.obrevik.pos.core.TrainingFile
import com.obrevik.pos.core.TrainingRequest
import com.obrevik.pos.core.TrainingScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.LabelTone
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeFrame
import com.obrevik.posv3.ui.common.OfficeLive
import com.obrevik.posv3.ui.common.OfficeWebBar
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.StatusLabel
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.common.openOfficePage
import com.obrevik.posv3.ui.common.rememberAsking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fallback tile used when the screen has no card. Its status "none" sends trainingText to its
 * generic branch, and TrainingCard gives it the Send icon and uses its last field,
 * "rpos_training_card_go", as the button label key.
 */
private val OFFER = HomeTraining("none", "", "", "rpos_training_card_go")

/**
 * Picks the tile text by status. "scheduled" formats the date from t.`when`. "new" joins the
 * status label and the contact-name text with " · ". Every other status, including OFFER's "none",
 * gets the generic card text.
 */
internal fun trainingText(t: HomeTraining): String = when (t.status) {
    "scheduled" -> ModuleWords.l("rpos_training_status_scheduled_text", t.`when`)
    "new" -> ModuleWords.l("rpos_training_status_new") + " · " +
            ModuleWords.l("rpos_training_status_new_text", t.contactName)
    else -> ModuleWords.l("rpos_training_card_text")
}

/** The training screen: the offer card, the open request and the earlier ones. */
@Composable
fun TrainingPage(
    session: Session,
    files: List<TrainingFile> = TrainingService.FILES,
    source: suspend (Session, List<TrainingFile>) -> TrainingScreen =
        { s, f -> TrainingService.forSession(s).screen(f) },
) {
    // Keyed only on session, so a new session builds a fresh model and drops any open form or
    // loaded state. A change to files or source alone does not rebuild the model.
    val model = remember(session) { TrainingModel(session, files, source = source) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs a launched block at once when the caller is already on the main thread,
    // instead of waiting for a later dispatch. The model is therefore updated without an extra
    // frame's delay.
    val main = Dispatchers.Main.immediate
    val asking = rememberAsking()
    // Keyed on the model, so the first load runs once per session and is cancelled if the page
    // leaves composition.
    LaunchedEffect(model) { launch(main) { loadTraining(model) } }

    OfficeFrame(
        title = ModuleWords.l("rpos_training_title"),
        lead = ModuleWords.l("rpos_training_lead"),
        testTag = "Training",
        state = model.state,
        onTryAgain = { scope.launch(main) { loadTrainingAgain(model) } },
        webBar = {
            OfficeWebBar(session, Words.t("training_web_note"), "training", "Training")
        },
        live = if (model.office != null) {
            // Built only while the model reports an office. It pairs a refresh action with the
            // office web page for "training".
            OfficeLive({ scope.launch(main) { refreshTraining(model) } }, session.officeWebPage("training"))
        } else null,
        overlays = {
            ConfirmDialog(asking)
            TrainingFormView(
                form = model.form,
                onClose = { model.form = null },
                onSend = { scope.launch(main) { sendTraining(model) } },
            )
        },
    ) { tablet ->
        val screen = model.state.screen ?: return@OfficeFrame
        // With a loaded screen, live decides which controls appear on both cards.
        val live = model.state.live
        // The request button appears only when live, with no open request and a form available.
        // When live but this is null, TrainingCard also hides its web link, so the tile has no
        // button at all.
        val cardForm = if (live && screen.open == null && screen.form != null) {
            { model.openForm() }
        } else null
        // Fixed item keys let the lazy list keep each item's state when sections appear or
        // disappear.
        item(key = "card") {
            TrainingCard(
                session = session,
                training = screen.card ?: OFFER,
                live = live,
                onRequest = cardForm,
            )
        }
        // Cancel is offered only on a live screen for a request still "new". A scheduled request
        // shows no cancel button.
        screen.open?.let { open ->
            val cancel = if (live && open.status == "new") {
                {
                    // The same translated phrase serves as both the dialog title and its confirm
                    // label.
                    val no = ModuleWords.l("rpos_training_cancel")
                    // cancelTraining runs only after the user confirms. The dialog itself is drawn
                    // by ConfirmDialog(asking) in the overlays.
                    asking.ask(Question(
                        title = no,
                        text = ModuleWords.l("rpos_training_cancel_confirm"),
                        cta = no,
                        icon = Icons.Filled.EventBusy, danger = true,
                    ) { scope.launch(main) { cancelTraining(model, open) } })
                }
            } else null
            item(key = "open") { OpenCard(open, tablet, onCancel = cancel) }
        }
        // With no earlier requests, the whole section, heading included, is left out.
        if (screen.earlier.isNotEmpty()) {
            item(key = "earlier") {
                val brand = LocalBrand.current
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                        .testTag("TrainingEarlier"),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        ModuleWords.l("rpos_training_earlier"),
                        color = brand.ink,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.semantics { heading() },
                    )
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.large,
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                    ) {
                        Column {
                            // A divider goes before every row except the first, so three requests
                            // get two dividers.
                            screen.earlier.forEachIndexed { index, request ->
                                if (index > 0) HorizontalDivider(color = brand.line)
                                EarlierRow(request)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Badge(status: String) {
    StatusLabel(
        ModuleWords.l("rpos_training_status_$status"),
        when (status) {
            "done" -> LabelTone.Good
            "new", "scheduled" -> LabelTone.Accent
            else -> LabelTone.Quiet
        },
    )
}

/**
 * Shared by OpenCard and EarlierRow, so both describe a request's date and requester the same way.
 */
private fun requested(r: TrainingRequest): String =
    ModuleWords.l("rpos_training_requested_on", r.requestedOn, r.requestedBy)

/** The training tile: a request button while live, otherwise a link to the office web page. */
@Composable
private fun TrainingCard(
    session: Session,
    training: HomeTraining,
    live: Boolean = false,
    onRequest: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val brand = LocalBrand.current
    // The office page is looked up only when not live. In live mode web is null, so the link
    // branch below can never show.
    val web = if (live) null else session.officeWebPage("training")
    val cardText = trainingText(training)
    val title = ModuleWords.l("rpos_training_card_title")
    Card(
        modifier = Modifier.fillMaxWidth().testTag("TrainingCard_${training.status}")
            .semantics { contentDescription = title },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                // Draws a plain tinted 44dp square with no content beside the title.
                Surface(
                    modifier = Modifier.size(44.dp),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {}
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, color = brand.ink, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(2.dp))
                    Text(cardText, color = brand.muted,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            // The request button takes precedence over the web link, so at most one of them is
            // shown.
            if (onRequest != null) {
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(
                        onClick = onRequest,
                        modifier = Modifier.testTag("TrainingRequestIt"),
                    ) {
                        ButtonWords(
                            Icons.Filled.CheckCircle,
                            ModuleWords.l("rpos_training_card_go"),
                        )
                    }
                }
            } else if (web != null) {
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    FilledTonalButton(
                        onClick = { openOfficePage(context, session, "training") },
                        modifier = Modifier.testTag("TrainingGo"),
                    ) {
                        // "none" (nothing requested yet) gets the Send icon and any other status
                        // gets Assignment. The label comes from the tile's own button key.
                        ButtonWords(
                            if (training.status == "none") Icons.AutoMirrored.Filled.Send
                            else Icons.AutoMirrored.Filled.Assignment,
                            ModuleWords.l(training.buttonKey),
                        )
                    }
                }
            }
        }
    }
}

/** The open request with its details and, when offered, a cancel button. */
@Composable
private fun OpenCard(request: TrainingRequest, tablet: Boolean, onCancel: (() -> Unit)? = null) {
    val brand = LocalBrand.current
    Card(
        modifier = Modifier.fillMaxWidth().testTag("TrainingOpen").semantics {
            // Screen readers hear the card heading and the translated status, for example "yours:
            // scheduled".
            contentDescription = ModuleWords.l("rpos_training_yours") + ": " +
                    ModuleWords.l("rpos_training_status_${request.status}")
        },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    ModuleWords.l("rpos_training_yours"),
                    color = brand.ink,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.semantics { heading() },
                )
                Badge(request.status)
            }
            // Scheduled requests show their date. Every other status shows the contact-name text
            // instead.
            Text(
                if (request.status == "scheduled")
                    ModuleWords.l("rpos_training_status_scheduled_text", request.`when`)
                else ModuleWords.l("rpos_training_status_new_text", request.contactName),
                color = brand.ink,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            if (request.note.isNotEmpty()) {
                Text(
                    ModuleWords.l("rpos_training_note_from", request.note),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Only these time slots get a translated label.
            val times = setOf("morning", "afternoon", "any")
            // Ordered (label key, value) pairs. Keys are translated only when drawn, so the same
            // list serves both layouts.
            val detail = buildList {
                // Each date goes on its own line, and a time suffix is added only for the three
                // known slots. For example, when "Mon" with time "morning" gives "Mon · " plus the
                // morning label, while time "evening" gives just "Mon".
                add("rpos_training_dates" to request.dates.joinToString("\n") {
                    it.`when` + (if (it.time in times)
                        " · " + ModuleWords.l("rpos_training_time_${it.time}") else "")
                })
                // Empty parts are dropped so no blank line appears. If both are empty the value is
                // an empty string, but the row is still shown.
                add("rpos_training_branch" to
                        listOf(request.branch, request.address).filter { it.isNotEmpty() }.joinToString("\n"))
                add("rpos_training_who" to
                        ModuleWords.l("rpos_training_participants_n", request.participants) +
                        " · " + request.tracks.joinToString(", ") {
                            // A track with no translation is shown by its raw id rather than a
                            // missing-key text.
                            if (Words.has("rpos_training_track_$it"))
                                ModuleWords.l("rpos_training_track_$it") else it
                        })
                add("rpos_training_contact" to
                        listOf(request.contactName, request.contactPhone)
                            .filter { it.isNotEmpty() }.joinToString(" · "))
                // Notes is the only optional row. The branch, who and contact rows are always
                // added.
                if (request.notes.isNotEmpty()) add("rpos_training_notes" to request.notes)
            }
            HorizontalDivider(color = brand.line)
            // Lets the user select and copy the request details.
            SelectionContainer {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // On tablets the label sits in a fixed 180dp column beside the value. On
                    // phones the label is stacked above the value.
                    detail.forEach { (label, value) ->
                        if (tablet) Row(verticalAlignment = Alignment.Top) {
                            Text(
                                ModuleWords.l(label), color = brand.muted,
                                modifier = Modifier.width(180.dp), style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(value, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                        } else Column {
                            Text(
                                ModuleWords.l(label), color = brand.muted,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Text(value, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
            Text(requested(request), color = brand.muted, style = MaterialTheme.typography.bodySmall)
            // The cancel button appears only when TrainingPage passed a handler, meaning live and
            // status "new".
            if (onCancel != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = onCancel,
                        modifier = Modifier.testTag("TrainingCancel"),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                    ) { Text(ModuleWords.l("rpos_training_cancel")) }
                }
            }
        }
    }
}

/** One earlier request: its status badge beside when it was requested and done. */
@Composable
private fun EarlierRow(request: TrainingRequest) {
    // Adds the completion date after " · " only when one is present, for example the requested
    // text followed by " · " and doneOn.
    val detail = requested(request) +
            if (request.doneOn.isNotEmpty()) " · " + request.doneOn else ""
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
            .testTag("TrainingEarlier_${request.id}")
            .semantics(mergeDescendants = true) {
                contentDescription =
                    ModuleWords.l("rpos_training_status_${request.status}") + ": " + detail
            },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Badge(request.status)
        Text(
            detail,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
