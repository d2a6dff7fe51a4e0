/*
 * Settings page events become confirmations or coroutine launches, and the page frame sets up the
 * tablet layout. Each handler either sends work straight to a suspending action launched on the
 * given scope and main dispatcher, or first raises a Question through Asking whose block does that
 * launch. The confirm helpers also write the shared cancel state before asking, so the overlay
 * shows the right cancel label for the current question. The frame works out the tablet flag,
 * triggers the form rebuild and hands everything on to settingsPageBody.
 */
package com.obrevik.posv3.ui.settings

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.pos.core.SettingsWallet
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.common.WebPass
import com.obrevik.posv3.ui.common.browse
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.rememberReduceMotion

// Asks before archiving a location, using the confirm the page carries for it.
// The confirm's cancel label is kept for the overlay; nothing happens when the
// page has no confirm for the location.
internal fun confirmArchive(m: SettingsModel, asking: Asking, cancel: MutableState<String?>,
                           scope: CoroutineScope, disp: MainCoroutineDispatcher, id: Long) {
    // If the tab, its page or a confirm for this id is missing, the function returns before
    // touching cancel, so any earlier label is left in place.
    val c = m.tab?.page?.archiveConfirms?.firstOrNull { it.locationId == id } ?: return
    cancel.value = c.cancel
    // With points ["a", "b"] the message becomes the text, a blank line, then "• a" and "• b" on
    // separate lines.
    val text = if (c.points.isEmpty()) c.text
               else c.text + "\n\n" + c.points.joinToString("\n") { "\u2022 $it" }
    // The block passed last launches archiveAction on disp rather than running it in the dialog
    // callback itself.
    asking.ask(Question(c.title, text, c.go, Icons.Filled.Archive, true) {
        scope.launch(disp) { archiveAction(m, id) }
    })
}

// Asks before restoring an archived location.
internal fun confirmRestore(asking: Asking, cancel: MutableState<String?>, scope: CoroutineScope,
                           disp: MainCoroutineDispatcher, m: SettingsModel, a: SettingsArchived) {
    // Clearing the label stops a cancel text left by an earlier archive confirm from showing on
    // this question.
    cancel.value = null
    asking.ask(Question(a.restore, a.restoreConfirm, a.restore, Icons.Filled.Unarchive) {
        scope.launch(disp) { restoreAction(m, a) }
    })
}

/**
 * Like the other on* handlers, this returns at once and leaves flagAction to run as a coroutine on
 * disp.
 */
internal fun onFlag(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, on: Boolean) {
    scope.launch(disp) { setSwitchAction(m, on) }
}

internal fun onWallet(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel,
                     w: SettingsWallet, on: Boolean) {
    scope.launch(disp) { archiveWalletAction(m, w, on) }
}

/**
 * A null id is passed through to choiceAction unchanged.
 */
internal fun onChoice(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, id: Long?) {
    scope.launch(disp) { editMachineAction(m, id) }
}

// Asks before removing a machine from the shop.
internal fun confirmRemoveMachine(asking: Asking, cancel: MutableState<String?>, scope: CoroutineScope,
                                 disp: MainCoroutineDispatcher, m: SettingsModel,
                                 machine: SettingsMachine, machines: SettingsMachines) {
    // Cleared for the same reason as in confirmRestore, since only archive confirms supply their
    // own cancel label.
    cancel.value = null
    asking.ask(Question(machines.remove, machine.removeConfirm, machines.remove, Icons.Filled.Delete, true) {
        scope.launch(disp) { removeMachineAction(m, machine) }
    })
}

internal fun onLocation(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, id: Long) {
    scope.launch(disp) { editSpotAction(m, id) }
}

// A read-only model hands e-wallet settings off to the office web page.
internal fun onEwallet(m: SettingsModel, session: Session, scope: CoroutineScope,
                      disp: MainCoroutineDispatcher, context: Context, id: Long) {
    if (m.readOnly) {
        // officeWebPage may return null, and then nothing opens and no action runs.
        val page = officeWebPage(session, "config/tab/ewallets")
        if (page != null) browse(context, page)
    } else {
        scope.launch(disp) { editFeesAction(m, id) }
    }
}

// A check that points at a module opens that module instead of running.
internal fun onCheck(scope: CoroutineScope, disp: MainCoroutineDispatcher, module: MutableState<String?>,
                    m: SettingsModel, c: SettingsCheck) {
    // Only an exact "module" match takes this path, and the target is written to the module state
    // that the frame hands to settingsPageBody. Any other go value runs checkAction.
    if (c.go == "module") {
        module.value = c.target
    } else {
        scope.launch(disp) { goToAction(m, c) }
    }
}

internal fun onId(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, id: String) {
    scope.launch(disp) { showAction(m, id) }
}

// Opens a shop link, if there is one; an office page opens signed in through a web pass.
internal fun openSettingsLink(context: Context, ctx: Session, route: String?) {
    // A null route is ignored without a message.
    if (route == null) return
    val office = officeWebPage(ctx, "")
    if (office != null && route.startsWith(office)) WebPass.open(context, ctx, route.removePrefix(office)) else browse(context, route)
}

@Composable
private fun settingsPageEffect(model: SettingsModel, tablet: Boolean) {
    // The effect is keyed on model and tablet; a change in tablet alone reruns rebuildForm only
    // while no tab is shown, so a shown tab keeps its unsaved edits.
    LaunchedEffect(model, tablet) { if (model.tab == null) model.rebuildForm(tablet) }
}

// Picks the tablet layout from the available width and provides it to the page.
@Composable
internal fun BoxWithConstraintsScope.settingsPageFrame(
    model: SettingsModel, work: PageWork, asking: Asking, brand: Brand, scope: CoroutineScope,
    disp: MainCoroutineDispatcher, ctx: Session, context: Context, actions: SettingsActions,
    cancel: MutableState<String?>, module: MutableState<String?>,
) {
    // A width equal to tabletFrom already counts as tablet.
    val tablet = maxWidth >= tabletFrom
    val inShell = LocalInShell.current
    settingsPageEffect(model, tablet)
    // Descendants read the same flag through localTablet instead of having it passed as a
    // parameter.
    CompositionLocalProvider(localTablet provides tablet) {
        settingsPageContent(
            inShell, tablet, model, work, asking, brand, scope, disp, ctx,
            context, actions, module, cancel,
        )
    }
}

/*
 * Composes the settings page from a SettingsModel and the PageWork state, picking between a tab
 * row with an animated pane (when persistentTabs is set) and a plain tab list whose chosen tab
 * opens as a PhoneTab. Tab picks, message clears and editor toggles go to helper functions that
 * are handed the same scope, dispatcher and model, while everything drawn is read straight from
 * the model and the passed MutableStates. The machine, spot and fees editors, the module banner
 * and the confirm dialog are composed after the main column, each only while its backing value is
 * non-null.
 */

/** The settings page body: title, tabs or tab list, message bars, the open editors and the dialogs. */
@Composable
private fun settingsPageContent(
    tablet: Boolean,
    persistentTabs: Boolean,
    model: SettingsModel,
    waiting: PageWork,
    asking: Asking,
    brand: Brand,
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    session: Session,
    context: Context,
    actions: SettingsActions,
    pending: MutableState<String?>,
    cancelLabel: MutableState<String?>,
) {
    // On tablets this tag goes on the whole column, and on narrow layouts it goes on the title
    // Text below, so exactly one node carries PageTitle in either layout.
    val pageTitle = Modifier.testTag("PageTitle")
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .then(if (tablet) pageTitle else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Drawn first in every state, so slow-work feedback appears above the title, the tabs and
        // any error bars.
        SlowBar(waiting)
        // On narrow layouts the page shows its own title.
        if (!tablet) {
            val headingStyle = MaterialTheme.typography.titleLarge
            Text(
                text = model.screen?.title ?: ModuleWords.l("module_config"),
                modifier =
                    Modifier
                        .padding(start = 16.dp, top = 12.dp, end = 16.dp)
                        .testTag("PageTitle"),
                color = brand.ink,
                style = headingStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        val screen = model.screen
        when {
            // The tabs appear only once a screen is loaded and access was not refused. Otherwise
            // the else branch shows messages, even if an earlier screen is still held in the
            // model.
            screen != null && waiting.refused == null -> {
                if (persistentTabs) {
                    SettingsTabRow(screen, model.shown) { tabKey ->
                        onId(scope, dispatcher, model, tabKey)
                    }
                    Column(
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Read-only settings get a PairedBar whose keys open through the same
                        // open(context, session, key) path as the tab pane links.
                        if (model.readOnly) {
                            PairedBar(webOf(session, "config")) { settingsKey -> openSettingsLink(context, session, settingsKey) }
                        }
                        // Clears go through clearInnerMessages here, but through clearPageMessages
                        // in the unloaded branch below.
                        MessageBars(
                            work = waiting,
                            onTryAgain = { scope.launch(dispatcher) { retryAfterFailure(model) } },
                        )
                    }
                    val reduceMotion = rememberReduceMotion()
                    // A null tab gives the key "null/null", so going from no tab to any tab also
                    // animates.
                    AnimatedContent(
                        targetState = model.tab,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        transitionSpec = {
                            if (reduceMotion) {
                                // Under reduced motion only short fades run (120 ms in, 100 ms
                                // out), with no scale. The full version fades in with a 0.97 to 1
                                // scale over 220 ms while the old pane fades out over 180 ms.
                                fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                            } else {
                                (fadeIn(tween(220, easing = Motion.easeOut)) +
                                    scaleIn(tween(220, easing = Motion.easeOut), initialScale = 0.97f)) togetherWith
                                    fadeOut(tween(180, easing = Motion.easeExit))
                            }
                        },
                        label = "settings-tab",
                        // Only a change of page or sub-page animates.
                        contentKey = { tabState -> "${tabState?.page?.tab}/${tabState?.page?.sub}" },
                    ) { tabState ->
                        tabletContent(model, screen, actions, context, session, tabState)
                    }
                } else {
                    // The same read-only bar and message bars as the tab-row branch, placed above
                    // the TabList instead of the animated pane.
                    Column(
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        if (model.readOnly) {
                            PairedBar(webOf(session, "config")) { settingsKey -> openSettingsLink(context, session, settingsKey) }
                        }
                        MessageBars(
                            work = waiting,
                            onTryAgain = { scope.launch(dispatcher) { retryAfterFailure(model) } },
                        )
                    }
                    // weight(1f) lets the list fill the space left in the column after the bars.
                    TabList(
                        screen = screen,
                        modifier = Modifier.weight(1f),
                        onOpen = { section ->
                            onId(scope, dispatcher, model, section)
                        },
                    )
                }
            }
            else -> {
                // Nothing loaded or access refused: only the message bars, and a spinner while still loading.
                MessageBars(
                    work = waiting,
                    onTryAgain = { scope.launch(dispatcher) { retryPending(model) } },
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                )
                // A problem or refusal stops the spinner, so an error shows only as message bars,
                // never next to an endless loader.
                if (screen == null && waiting.refused == null && waiting.problem == null) Loading()
            }
        }
    }
    // This repeats the loaded-and-not-refused check from the column. With a tab row the tab is
    // already drawn inside AnimatedContent, so the separate PhoneTab is composed only for the
    // tab-list layout.
    if (!persistentTabs && model.screen != null && waiting.refused == null) {
        model.tab?.let { tabState ->
            val showTab = { key: String -> openSettingsLink(context, session, key) }
            PhoneTab(model, tabState, actions, showTab)
        }
    }
    // Each editor stays composed while its model value is non-null. The toggle gets the scope and
    // dispatcher, and closing is left to the model's own close method.
    model.machine?.let { machine ->
        val machineOpen = model.machineOpen
        MachineEditor(
            machine,
            machineOpen,
            { launchMachine(scope, dispatcher, model, machine) },
            model::closeMachine,
        )
    }
    // Same pattern as the machine editor: spotOpen is read at composition and passed down with the
    // toggle and close callbacks.
    model.spot?.let { spot ->
        val spotOpen = model.spotOpen
        SpotEditor(
            spot,
            spotOpen,
            { launchSpot(scope, dispatcher, model, spot) },
            model::closeSpot,
        )
    }
    // Same pattern again for fees, using feesOpen and closeFees.
    model.fees?.let { fees ->
        val feesOpen = model.feesOpen
        FeesEditor(
            fees,
            feesOpen,
            { launchFees(scope, dispatcher, model, fees) },
            model::closeFees,
        )
    }
    // Closing the banner sets pending to null, which removes ModuleOver on the next recomposition.
    pending.value?.let { banner ->
        ModuleOver(
            session = session,
            id = banner,
            onClose = { pending.value = null },
        )
    }
    // Always composed and driven by asking. A null cancelLabel falls back to the translated
    // "cancel" word.
    ConfirmDialog(asking, cancelLabel.value ?: Words.t("cancel"))
}
