/*
 * Loads a session's cash drawer and shows it in a modal editor, where staff record cash going into
 * or out of the drawer and void earlier moves. DrawerInOut fetches the form through CashupsService
 * whenever open turns true. It keeps that service and a DrawerEditorState, and wires the save and
 * void buttons to launch drawerSave or drawerVoid on a remembered coroutine scope. Both suspend
 * functions use the saving flag to stop commands from overlapping, call the service, and pass its
 * answer to answered, which redraws the form or sets its problem. CashupDrawerEditor and MoveCard
 * read and write that one shared state object; voiding and voidTyped track which move's void
 * reason is being typed.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.CashMoveLine
import com.obrevik.pos.core.DrawerResult
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.pageProblemOf
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * Loads the cash drawer for the session each time [open] turns true and shows the drawer editor.
 * A refusal goes to [onRefused] as text, a failure to [onProblem]; closing the editor calls [onClose].
 */
@Composable
fun DrawerInOut(
    session: Session,
    open: Boolean,
    onRefused: (String) -> Unit,
    onProblem: (PageProblem) -> Unit,
    onClose: () -> Unit,
) {
    // The scope lives as long as DrawerInOut stays in composition, and leaving composition cancels
    // any save or void still running on it.
    val scope = rememberCoroutineScope()
    // All three values are keyed on session, so a new session starts with no service, no editor
    // and a closed modal. The service is stored only after a Shown answer, so save and void go to
    // the same service that loaded the form.
    var cashups by remember(session) { mutableStateOf<CashupsService?>(null) }
    var editor by remember(session) { mutableStateOf<DrawerEditorState?>(null) }
    // Kept apart from open so the editor can close itself at once through onClose without waiting
    // for the caller to change open.
    var modalOpen by remember(session) { mutableStateOf(false) }

    // Runs again each time session or open changes, and a change cancels a run still in progress.
    // Turning open false only hides the modal; the editor state is kept until the next successful
    // load replaces it.
    LaunchedEffect(session, open) {
        if (!open) {
            modalOpen = false
            return@LaunchedEffect
        }
        try {
            // A new service is built on every load, and it replaces the stored one only in the
            // Shown branch.
            val service = CashupsService.forSession(session)
            when (val result = service.drawer()) {
                is DrawerResult.Shown -> {
                    cashups = service
                    editor = DrawerEditorState(result.form)
                    modalOpen = true
                }
                is DrawerResult.Refused -> onRefused(ModuleWords.said(result.toast.parts))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a change to open, or leaving composition, stops the
            // load instead of being reported as a page problem.
            throw e
        } catch (e: Throwable) {
            // Any other failure, including one from forSession, goes to onProblem, and the modal
            // flag is left unchanged.
            onProblem(pageProblemOf(e))
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Compares the width actually available to this box with tabletFrom and publishes the
        // result to everything below through localTablet.
        val tablet = maxWidth >= tabletFrom
        CompositionLocalProvider(localTablet provides tablet) {
            // Nothing is drawn until the first Shown answer has created the editor state.
            editor?.let { e ->
                CashupDrawerEditor(
                    e = e,
                    open = modalOpen,
                    onSave = {
                        scope.launch {
                            // cashups is set in the same step as editor, so it is present whenever
                            // this editor exists. The launch returns at once, and the work runs on
                            // the shared scope.
                            cashups?.let { c -> drawerSave(c, e) }
                        }
                    },
                    onVoid = { moveId, why ->
                        scope.launch {
                            cashups?.let { c -> drawerVoid(c, e, moveId, why) }
                        }
                    },
                    onClose = {
                        modalOpen = false
                        onClose()
                    },
                )
            }
        }
    }
}

/** Reason keys offered for a drawer move, each with its string key. */
val DrawerReasons = listOf(
    "fund" to "rpos_cashups_drawer_reason_fund",
    "pickup" to "rpos_cashups_drawer_reason_pickup",
    "other" to "rpos_cashups_drawer_reason_other",
)

/**
 * Applies a command's answer to the editor: a shown result redraws the form and clears the problem,
 * a refusal becomes the form's problem.
 */
private fun answered(e: DrawerEditorState, result: DrawerResult) {
    when (result) {
        is DrawerResult.Shown -> {
            e.problem = null
            // The toast and info from the answer go to draw together with the new form. The
            // problem is cleared first so an old error does not stay beside a successful redraw.
            e.draw(result.form, result.toast, result.info)
        }
        is DrawerResult.Refused -> e.problem = FormErrors(ModuleWords.said(result.toast.parts))
    }
}

/**
 * Sends the typed form as one save. Does nothing when no shift is open or when another command is
 * already running. Clearing the toast first means an old success ribbon never sits beside the new
 * result, and the finally block always unlocks the form, even after a failure.
 */
suspend fun drawerSave(
    cashups: CashupsService,
    e: DrawerEditorState,
) {
    if (!e.open || e.saving) return
    e.saving = true
    e.toast = null
    try {
        answered(e, cashups.drawerSave(e.typed()))
    } catch (ce: CancellationException) {
        throw ce
    } catch (t: Throwable) {
        // Unexpected errors become the form's own problem, built from the page problem's title and
        // message, so the editor stays open instead of reporting through onProblem.
        val p = pageProblemOf(t)
        e.problem = FormErrors(p.title, listOf(p.message))
    } finally {
        e.saving = false
    }
}

/**
 * Voids one move with the given reason. Only the saving flag guards it, and it is reached only
 * from MoveCard, which is drawn only while a shift is open.
 */
suspend fun drawerVoid(
    cashups: CashupsService,
    e: DrawerEditorState,
    moveId: Long,
    why: String,
) {
    if (e.saving) return
    e.saving = true
    e.toast = null
    try {
        val result = cashups.drawerVoid(moveId, why)
        // A void counts as done only when the answer is Shown and carries a toast. Any other
        // answer keeps the reason field open and keeps the typed text.
        if (result is DrawerResult.Shown && result.toast != null) {
            // The void went through: close its reason field and drop what was typed.
            e.voiding = null
            e.voidTyped.remove(moveId)
        }
        // The answer is applied in every case, so a refusal becomes the form's problem while the
        // reason field and its text remain.
        answered(e, result)
    } catch (ce: CancellationException) {
        throw ce
    } catch (t: Throwable) {
        val p = pageProblemOf(t)
        e.problem = FormErrors(p.title, listOf(p.message))
    } finally {
        e.saving = false
    }
}

/**
 * Draws the editor from the state it is given. Field edits write straight back into e, while save
 * and void are only passed up as callbacks and never run here.
 */
@Composable
fun CashupDrawerEditor(
    e: DrawerEditorState,
    open: Boolean,
    onSave: () -> Unit,
    onVoid: (Long, String) -> Unit,
    onClose: () -> Unit,
) {
    val f = e.form
    val brand = LocalBrand.current
    // A symbol such as "₱" gives " (₱)" after the amount label; an empty symbol gives "", so the
    // label never shows empty parentheses.
    val pesoSuffix = f.currencySymbol.takeIf { it.isNotEmpty() }?.let { " ($it)" }.orEmpty()

    // With no open shift there is no lead and no save button, which leaves drawerSave's own open
    // check as a second guard.
    FormHost(
        open = open,
        title = l("rpos_cashups_drawer_title"),
        onClose = onClose,
        subtitle = if (e.open) l("rpos_cashups_drawer_lead", f.shift.toString()) else null,
        errors = e.problem,
        save = if (e.open) {
            // The button is disabled while saving, so a second tap cannot start a second save.
            FormButton(l("rpos_cashups_drawer_save"), Icons.Filled.Save, !e.saving, "DrawerSave", onSave)
        } else null,
        tag = "DrawerForm",
    ) {
        // Success or info ribbon for the last answer.
        Appearing(e.toast != null) {
            // The toast is read again inside the animation. Its info flag picks the Info tone over
            // Success, and dismissing it clears it in the state.
            e.toast?.let { t ->
                InfoBar(
                    tone = if (t.info) BarTone.Info else BarTone.Success,
                    title = t.text,
                    onClose = { e.toast = null },
                    tag = "DrawerToast",
                )
            }
        }
        // The alert has no dismiss action and stays until the state changes it.
        e.alert?.let { InfoBar(tone = BarTone.Error, title = it, tag = "DrawerAlert") }

        // No shift open: warn and show no fields.
        if (!e.open) {
            InfoBar(
                tone = BarTone.Warning,
                title = l("rpos_cashups_drawer_open_first"),
                tag = "DrawerOpenFirst",
            )
            // Leaves the content block early, so direction, amount, reason, note, total and moves
            // are never drawn without a shift.
            return@FormHost
        }

        // Cash in / cash out, one segment each.
        val directions = listOf(
            "in" to Icons.AutoMirrored.Filled.Login,
            "out" to Icons.AutoMirrored.Filled.Logout,
        )
        // Each segment's index gives its shape for its position in the row. The key, "in" or
        // "out", is stored as the direction and also forms the label's string key, for example
        // rpos_cashups_drawer_in.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("DrawerDirection")) {
            directions.forEachIndexed { i, (key, icon) ->
                SegmentedButton(
                    selected = e.direction == key,
                    onClick = { e.direction = key },
                    shape = SegmentedButtonDefaults.itemShape(i, directions.size),
                    modifier = Modifier.testTag("Drawer${if (key == "in") "In" else "Out"}"),
                    enabled = !e.saving,
                    icon = {
                        SegmentedButtonDefaults.Icon(active = e.direction == key) {
                            // No content description is given because the segment's label already
                            // names it.
                            Icon(icon, null, Modifier.padding(0.dp))
                        }
                    },
                    label = { Text(l("rpos_cashups_drawer_$key")) },
                )
            }
        }

        // Amount + reason + note.
        FormAmount(
            label = l("rpos_cashups_drawer_amount") + pesoSuffix,
            value = e.amount,
            onValueChange = { e.amount = it },
            error = e.amountError,
            onDone = onSave,
            tag = "DrawerAmount",
        )
        // The options come from DrawerReasons: the plain key such as "pickup" is stored in
        // e.reason, and only the label is localised.
        FormChoice(
            label = l("rpos_cashups_drawer_reason"),
            options = DrawerReasons.map { (key, res) -> Option(key, l(res)) },
            selected = e.reason,
            onSelect = { e.reason = it },
            tag = "DrawerReason",
        )
        // The note is capped at 255 characters. Its keyboard action saves just as the amount
        // field's done action does; a press while a save is running is absorbed by drawerSave's
        // saving check.
        FormText(
            label = l("rpos_cashups_drawer_note"),
            value = e.note,
            onValueChange = { e.note = it },
            error = e.noteError,
            maxLength = 255,
            onImeAction = onSave,
            tag = "DrawerNote",
        )

        // Today's drawer total, then the moves behind it.
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = l("rpos_cashups_drawer_today"),
                modifier = Modifier.weight(1f).semantics { heading() },
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = brand.ink,
            )
            Text(
                text = f.totalText,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = brand.ink,
                modifier = Modifier
                    .testTag("DrawerTotal")
                    .semantics {
                        // Joins the heading and the total so a screen reader reads them as one
                        // phrase.
                        contentDescription = l("rpos_cashups_drawer_today") + " " + f.totalText
                    },
            )
        }
        // With no moves the placeholder shows, and the loop below draws nothing.
        if (f.moves.isEmpty()) {
            Text(
                text = l("rpos_cashups_drawer_none"),
                style = MaterialTheme.typography.bodyMedium,
                color = brand.muted,
                modifier = Modifier.testTag("DrawerNone"),
            )
        }
        // Moves are drawn in the order the form lists them.
        for (line in f.moves) {
            MoveCard(e, line, onVoid)
        }
    }
}

/**
 * One drawer move: the amount (muted and struck through once voided), the reason and note, the time
 * and person. A voided move shows its void reason; a live one offers a void button, which opens a
 * reason field with confirm and keep buttons.
 */
@Composable
private fun MoveCard(
    state: DrawerEditorState,
    line: CashMoveLine,
    onVoid: (Long, String) -> Unit,
) {
    val brand = LocalBrand.current
    // The localised reason, followed by the note when there is one; for example, reason "Pickup"
    // and note "bank" give "Pickup · bank".
    val reasonLine = buildString {
        append(l(line.reasonKey))
        if (line.note.isNotEmpty()) append(" · ").append(line.note)
    }
    // Empty time or person values are skipped so no separator is left hanging; if both are empty,
    // the result is "".
    val meta = listOf(line.timeText, line.person)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("DrawerMove${line.moveId}"),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(
            Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Merges the row into one accessibility node whose description lists amount, reason
            // and meta, and adds the voided word when the move is voided.
            Row(
                Modifier.semantics(mergeDescendants = true) {
                    contentDescription = buildString {
                        append(line.amountText).append(", ").append(reasonLine).append(", ").append(meta)
                        if (line.voided) append(", ").append(l("rpos_cashups_drawer_voided"))
                    }
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A voided amount is muted and struck through, and the same muting applies to the
                // reason line below.
                Text(
                    text = line.amountText,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (line.voided) brand.muted else brand.ink,
                    textDecoration = if (line.voided) TextDecoration.LineThrough else null,
                    modifier = Modifier.testTag("DrawerMoveAmount${line.moveId}"),
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        text = reasonLine,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = if (line.voided) brand.muted else brand.ink,
                    )
                    Text(
                        text = meta,
                        style = MaterialTheme.typography.bodySmall,
                        color = brand.muted,
                    )
                }
            }
            // A voided move shows its recorded reason; a live move shows the void button, or, once
            // tapped, the reason field with confirm + keep beneath it.
            if (line.voided) {
                // A voided move only shows its recorded reason, so it is never offered a second
                // void.
                Text(
                    text = l("rpos_cashups_drawer_voided") + ": " + line.voidReason,
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                    modifier = Modifier.testTag("DrawerMoveVoided${line.moveId}"),
                )
            } else if (state.voiding == line.moveId) {
                // voiding holds a single move id, so only one reason field is open at a time.
                // Typed text and errors are kept per move id, so switching between moves keeps
                // each move's text.
                FormText(
                    label = l("rpos_cashups_drawer_void_reason"),
                    value = state.voidTyped[line.moveId].orEmpty(),
                    onValueChange = { state.voidTyped[line.moveId] = it },
                    error = state.voidErrors[line.moveId],
                    maxLength = 255,
                    onImeAction = { onVoid(line.moveId, state.voidTyped[line.moveId].orEmpty()) },
                    tag = "DrawerVoidReason${line.moveId}",
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Button(
                        onClick = { onVoid(line.moveId, state.voidTyped[line.moveId].orEmpty()) },
                        enabled = !state.saving,
                        modifier = Modifier.testTag("DrawerVoidConfirm${line.moveId}"),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError,
                        ),
                    ) {
                        Text(l("rpos_cashups_drawer_void"))
                    }
                    // Keep closes the field but leaves the typed text in voidTyped, so opening it
                    // again brings the text back.
                    TextButton(
                        onClick = { state.voiding = null },
                        enabled = !state.saving,
                        modifier = Modifier.testTag("DrawerVoidKeep${line.moveId}"),
                    ) {
                        Text(l("rpos_cashups_drawer_keep"))
                    }
                }
            } else {
                // Setting voiding to this move's id also closes any reason field open on another
                // move.
                TextButton(
                    onClick = { state.voiding = line.moveId },
                    enabled = !state.saving,
                    modifier = Modifier.testTag("DrawerVoid${line.moveId}"),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = brand.danger,
                    ),
                ) {
                    Text(l("rpos_cashups_drawer_void"))
                }
            }
        }
    }
}
