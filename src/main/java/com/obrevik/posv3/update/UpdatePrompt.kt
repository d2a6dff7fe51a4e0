/*
 * Shows the in-app updater as a modal dialog card whose content follows the updater's state flow.
 * UpdatePrompt watches the state and the asked flag, decides when the card opens, and routes each
 * button press through an UpdateActions bundle back into Updater. UpdateCard animates between
 * steps and Step draws the heading, notes, progress and buttons for one state. Once open, the card
 * is only closed by the user or by the Unknown state, not by other state changes. Closing or
 * hiding calls updater.seen().
 */
package com.obrevik.posv3.update

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PhonelinkErase
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Snooze
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.UpdateHead
import com.obrevik.posv3.ui.UpdateMain
import com.obrevik.posv3.ui.UpdateQuiet
import com.obrevik.posv3.ui.UpdateSecond
import com.obrevik.posv3.ui.UpdateSmall
import com.obrevik.posv3.ui.UpdateSurface
import com.obrevik.posv3.ui.rememberReduceMotion

// Failure reasons that offer a retry button.
private val RETRIES = setOf(
    "upd_err_network", "upd_err_server", "upd_err_stopped",
    "upd_err_sha", "upd_err_manifest", "upd_err_install",
)

/** The in-app updater dialog. Opens when there is an update decision to show, or status
 *  for a check the user asked for (checking, up to date, error). */
@Composable
fun UpdatePrompt(updater: Updater) {
    // The context is kept for the metered-network check and for starting the settings intent in
    // the allow action.
    val context = LocalContext.current
    val state by updater.state.collectAsState()
    val asked by updater.asked.collectAsState()
    // Whether the card is on screen.
    var open by remember { mutableStateOf(false) }
    // Whether the user started a download or restart from this card.
    var following by remember { mutableStateOf(false) }

    // Reruns whenever state or asked changes. Each branch except Unknown only ever sets open to
    // true, so an open card stays open as the updater moves from step to step.
    LaunchedEffect(state, asked) {
        when (val s = state) {
            is Updater.State.Available -> {
                // An offer opens the card on its own only when updater.asks(release) agrees. For
                // example, asks returning false with asked false leaves an Available state silent.
                if (open || asked || updater.asks(s.release)) open = true
            }
            is Updater.State.Ready -> {
                // Ready also opens for a user who is following, so a download started from this
                // card leads straight to the restart step, even if the card was hidden meanwhile.
                if (open || following || asked || updater.asks(s.release)) open = true
            }
            is Updater.State.Checking,
            is Updater.State.UpToDate,
            is Updater.State.NotForThisDevice -> if (asked) open = true
            // A failure opens the card only when someone asked or was following it.
            is Updater.State.Failed -> if (asked || following) open = true
            is Updater.State.Downloading,
            is Updater.State.Installing,
            is Updater.State.Allow -> if (asked) open = true
            // Unknown is the only state that closes the card; following keeps its value here.
            Updater.State.Unknown -> open = false
        }
    }
    // While closed, nothing is composed, so no Dialog exists.
    if (!open) return

    // Null for Checking, UpToDate and Unknown, and for a Failed state without a release. The later
    // action relies on this to skip remindLater.
    val release = releaseOf(state)

    // Closing marks the current state as seen.
    val close = { open = false; following = false; updater.seen() }
    // Dismissing an offer asks to be reminded later; during download or install it only hides the card.
    val later = { if (release != null) updater.remindLater(); close() }
    // Unlike close, hide leaves following set. A card hidden during a download therefore reopens
    // once Ready or Failed arrives.
    val hide = { open = false; updater.seen() }
    // A dismiss request (back press or a tap outside) during a download or install only hides the
    // card. Any other state runs later: for example, a Failed state with a release calls
    // remindLater, then close.
    val dismiss = if (state is Updater.State.Downloading || state is Updater.State.Installing) {
        hide
    } else later

    // Turning off the platform width lets UpdateSurface size the card itself.
    Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Read once per dialog through remember, so a change of network while the card is open
        // does not update the metered hint.
        val metered = remember { Updates.metered(context) }
        // Retry with a release restarts that download and follows it. With no release, for a
        // failed check, it calls check(true) instead. The allow action wraps startActivity in
        // runCatching, so a failure to open settings is swallowed.
        UpdateCard(
            state = state,
            metered = metered,
            actions = UpdateActions(
                update = { following = true; updater.update(it) },
                restart = { following = true; updater.restart(it) },
                later = later,
                skip = { updater.skip(it); close() },
                hide = hide,
                cancel = { updater.cancel(); following = false },
                allow = { runCatching { context.startActivity(Updates.allowIntent(context)) } },
                retry = { accepted -> if (accepted != null) { following = true; updater.update(accepted) } else updater.check(true) },
                close = close,
            ),
        )
    }
}

/**
 * Maps each state that carries a release to that release. Failed may carry none, and Checking,
 * UpToDate and Unknown fall through to null.
 */
private fun releaseOf(s: Updater.State): Release? = when (s) {
    is Updater.State.Available -> s.release
    is Updater.State.Ready -> s.release
    is Updater.State.Downloading -> s.release
    is Updater.State.Installing -> s.release
    is Updater.State.Allow -> s.release
    is Updater.State.Failed -> s.release
    is Updater.State.NotForThisDevice -> s.release
    else -> null
}

/**
 * Keys the animation by state class name. Two Downloading states that differ only in progress
 * share the key "Downloading", so AnimatedContent redraws in place instead of crossfading on every
 * progress tick. orEmpty covers a class with no simple name.
 */
private fun stepOf(s: Updater.State): String = s::class.simpleName.orEmpty()

@Composable
fun UpdateCard(state: Updater.State, metered: Boolean, actions: UpdateActions, modifier: Modifier = Modifier) {
    // With reduced motion on, steps use a short fade only, with no scale.
    val reduceMotion = rememberReduceMotion()
    UpdateSurface(modifier) {
        // Crossfade, not a hard swap, when one step hands over to the next.
        AnimatedContent(
            targetState = state,
            transitionSpec = {
                if (reduceMotion) {
                    fadeIn(tween(120)) togetherWith
                        fadeOut(tween(100))
                } else {
                    (fadeIn(tween(220, easing = Motion.EaseOut)) +
                        scaleIn(tween(220, easing = Motion.EaseOut), initialScale = 0.97f)) togetherWith
                        fadeOut(tween(180, easing = Motion.EaseExit))
                }
            },
            label = "update-step",
            contentKey = { stepOf(it) },
        ) { s ->
            Column(Modifier.fillMaxWidth().animateContentSize()) {
                // animateContentSize smooths height changes within a step, such as the notes or
                // the metered hint appearing.
                Step(s, metered, actions)
            }
        }
    }
}

@Composable
private fun Step(s: Updater.State, metered: Boolean, actions: UpdateActions) {
    // Chooses the layout for one state. Every branch uses the shared heading and button
    // composables with fixed test tags.
    when (s) {
            // 1. DECIDE
            is Updater.State.Available -> {
                val r = s.release
                UpdateHead(Icons.Filled.SystemUpdate, Words.t("upd_out_title", r.version), Words.t("upd_out_lead"))
                Notes(r.notes)
                Spacer(Modifier.height(20.dp))
                // With a known size the button shows it; for example, 48_200_000 bytes gives "48
                // MB". A size of zero or less falls back to the plain label.
                UpdateMain(
                    icon = Icons.Filled.SystemUpdate,
                    text = if (r.size > 0) Words.t("upd_now", formatMegabytes(r.size)) else Words.t("upd_now_plain"),
                    tag = "UpdateNow",
                    onClick = { actions.update(r) },
                )
                // Warn before the download on a metered connection.
                if (metered) UpdateSmall(Words.t("upd_metered"))
                Spacer(Modifier.height(8.dp))
                // Later and skip both run after the main action; skip passes this release so the
                // updater can skip it.
                UpdateSecond(Icons.Filled.Snooze, Words.t("upd_later"), "UpdateLater", actions.later)
                UpdateQuiet(Icons.Filled.NotificationsOff, Words.t("upd_skip"), "UpdateSkip", { actions.skip(r) })
            }

            // 2. DOWNLOAD
            is Updater.State.Downloading -> {
                val r = s.release
                // Downloaded bytes are estimated as size times done. For example, 48_000_000 at
                // 0.25 gives 12_000_000, which reads "12 MB" of "48 MB". At zero progress
                // formatMegabytes returns empty, so "0 MB" is substituted.
                UpdateHead(
                    icon = Icons.Filled.SystemUpdate,
                    title = Words.t("upd_downloading", r.version),
                    lead = Words.t(
                        "upd_downloading_lead",
                        formatMegabytes((r.size * s.done).toLong()).ifEmpty { "0 MB" },
                        formatMegabytes(r.size),
                    ),
                )
                Spacer(Modifier.height(16.dp))
                // The lambda form reads s.done at draw time.
                LinearProgressIndicator(
                    progress = { s.done },
                    modifier = Modifier.fillMaxWidth().testTag("UpdateProgress"),
                )
                Spacer(Modifier.height(16.dp))
                UpdateSecond(Icons.Filled.KeyboardArrowDown, Words.t("upd_hide"), "UpdateHide", actions.hide)
                UpdateQuiet(Icons.Filled.Close, Words.t("upd_cancel"), "UpdateCancel", actions.cancel)
            }

            // 3. RESTART
            is Updater.State.Ready -> {
                val r = s.release
                // An optional text key. When null, the default ready lead is shown.
                val note = s.note
                UpdateHead(
                    icon = Icons.Filled.RestartAlt,
                    title = Words.t("upd_ready_title", r.version),
                    lead = note?.let { Words.t(it) } ?: Words.t("upd_ready_lead"),
                )
                Spacer(Modifier.height(20.dp))
                UpdateMain(Icons.Filled.RestartAlt, Words.t("upd_restart"), "UpdateRestart", { actions.restart(r) })
                Spacer(Modifier.height(8.dp))
                UpdateSecond(Icons.Filled.Snooze, Words.t("upd_later"), "UpdateLater", actions.later)
                UpdateQuiet(Icons.Filled.NotificationsOff, Words.t("upd_skip"), "UpdateSkip", { actions.skip(r) })
            }

            is Updater.State.Installing -> {
                UpdateHead(Icons.Filled.RestartAlt, Words.t("upd_installing", s.release.version), Words.t("upd_installing_lead"))
                Spacer(Modifier.height(16.dp))
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Spacer(Modifier.height(16.dp))
                // Ask again calls restart with the same release, repeating the install request
                // while the install is still running.
                UpdateSecond(Icons.Filled.Refresh, Words.t("upd_ask_again"), "UpdateAskAgain", { actions.restart(s.release) })
                UpdateQuiet(Icons.Filled.KeyboardArrowDown, Words.t("upd_hide"), "UpdateHide", actions.hide)
            }

            // 4. ALLOW
            is Updater.State.Allow -> {
                UpdateHead(
                    icon = Icons.Filled.Security,
                    title = Words.t("upd_allow_title"),
                    lead = Words.t("upd_allow_lead"),
                )
                Spacer(Modifier.height(20.dp))
                UpdateMain(Icons.Filled.Settings, Words.t("upd_open_setting"), "UpdateAllow", actions.allow)
                Spacer(Modifier.height(8.dp))
                UpdateSecond(Icons.Filled.Snooze, Words.t("upd_later"), "UpdateLater", actions.later)
            }

            // ERROR
            is Updater.State.Failed -> {
                // The reason is itself a text key, and the detail fills its argument, empty when
                // absent.
                val why = Words.t(s.reason, s.detail.orEmpty())
                UpdateHead(
                    icon = Icons.Filled.ErrorOutline,
                    title = Words.t(if (s.release == null) "upd_check_failed" else "upd_failed", why),
                    lead = Words.t("upd_failed_lead"),
                    tone = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(20.dp))
                // Retry appears only for the reasons listed in RETRIES. Other reasons show no main
                // button.
                if (s.reason in RETRIES) {
                    UpdateMain(Icons.Filled.Refresh, Words.t("try_again"), "UpdateRetry", { actions.retry(s.release) })
                }
                Spacer(Modifier.height(8.dp))
                // When the failure concerns a release, later is offered, and skip only when retry
                // is not. A failed check offers just close.
                if (s.release != null) {
                    UpdateSecond(Icons.Filled.Snooze, Words.t("upd_later"), "UpdateLater", actions.later)
                    if (s.reason !in RETRIES) UpdateQuiet(Icons.Filled.NotificationsOff, Words.t("upd_skip"), "UpdateSkip", { actions.skip(s.release) })
                } else {
                    UpdateSecond(Icons.Filled.Close, Words.t("close"), "UpdateClose", actions.close)
                }
            }

            // FEEDBACK for a check someone asked for
            is Updater.State.Checking -> {
                UpdateHead(Icons.Filled.SystemUpdate, Words.t("upd_checking"), Words.t("upd_checking_lead"))
                Spacer(Modifier.height(16.dp))
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Spacer(Modifier.height(16.dp))
                UpdateSecond(Icons.Filled.Close, Words.t("close"), "UpdateClose", actions.close)
            }
            is Updater.State.UpToDate -> {
                // The up-to-date heading takes the brand's success colour in place of the default
                // tone.
                UpdateHead(Icons.Filled.CheckCircle, Words.t("upd_up_to_date", s.version), Words.t("upd_up_to_date_lead"), LocalBrand.current.success)
                Spacer(Modifier.height(20.dp))
                UpdateSecond(Icons.Filled.Close, Words.t("close"), "UpdateClose", actions.close)
            }

            is Updater.State.NotForThisDevice -> {
                // The title uses the release's version and the lead uses the state's own version
                // field.
                UpdateHead(Icons.Filled.PhonelinkErase, Words.t("upd_android_title", s.release.version), Words.t("upd_android_lead", s.version))
                Spacer(Modifier.height(20.dp))
                UpdateSecond(Icons.Filled.Close, Words.t("close"), "UpdateClose", actions.close)
            }

            // Unknown draws nothing; the card is closed for that state anyway.
            Updater.State.Unknown -> Unit
    }
}

/** Size in rounded decimal megabytes; empty for sizes of zero or less. */
private fun formatMegabytes(bytes: Long): String =
    if (bytes > 0) "${(bytes + 500_000) / 1_000_000} MB" else ""

/** The release notes as up to five bullets, with list markers and bold markup stripped.
 *  Draws nothing when there are no notes. */
@Composable
private fun Notes(notes: String) {
    // Each line is trimmed, loses one leading "- " or "• ", and has every "**" removed. For
    // example, "  - **Faster** sync" becomes "Faster sync". Blank lines are dropped before
    // take(5), so they never use up one of the five slots.
    val lines = notes.lines()
        .map { it.trim().removePrefix("- ").removePrefix("• ").replace("**", "").trim() }
        .filter { it.isNotEmpty() }
        .take(5)
    // Returning before the spacer avoids leaving an empty gap under the heading.
    if (lines.isEmpty()) return

    Spacer(Modifier.height(12.dp))
    Surface(
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            lines.forEach { line ->
                Row(Modifier.padding(vertical = 3.dp)) {
                    // The bullet is drawn as separate text in the primary colour, so the stripped
                    // lines carry no markers of their own.
                    Text("•", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        line,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
