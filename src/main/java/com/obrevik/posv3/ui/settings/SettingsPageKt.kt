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
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.pos.core.SettingsWallet
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.localInShell
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.openOfficeWeb
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.common.openShopLink
import com.obrevik.posv3.ui.common.tabletFrom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

// Asks before archiving a location, using the confirm the page carries for it.
// The confirm's cancel label is kept for the overlay; nothing happens when the
// page has no confirm for the location.
private fun confirmArchive(m: SettingsModel, asking: Asking, cancel: MutableState<String?>,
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
private fun confirmRestore(asking: Asking, cancel: MutableState<String?>, scope: CoroutineScope,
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
private fun onFlag(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, on: Boolean) {
    scope.launch(disp) { flagAction(m, on) }
}

private fun onWallet(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel,
                     w: SettingsWallet, on: Boolean) {
    scope.launch(disp) { walletAction(m, w, on) }
}

/**
 * A null id is passed through to choiceAction unchanged.
 */
private fun onChoice(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, id: Long?) {
    scope.launch(disp) { choiceAction(m, id) }
}

// Asks before removing a machine from the shop.
private fun confirmRemoveMachine(asking: Asking, cancel: MutableState<String?>, scope: CoroutineScope,
                                 disp: MainCoroutineDispatcher, m: SettingsModel,
                                 machine: SettingsMachine, machines: SettingsMachines) {
    // Cleared for the same reason as in confirmRestore, since only archive confirms supply their
    // own cancel label.
    cancel.value = null
    asking.ask(Question(machines.remove, machine.removeConfirm, machines.remove, Icons.Filled.Delete, true) {
        scope.launch(disp) { removeMachineAction(m, machine) }
    })
}

private fun onLocation(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, id: Long) {
    scope.launch(disp) { locationAction(m, id) }
}

// A read-only model hands e-wallet settings off to the office web page.
private fun onEwallet(m: SettingsModel, session: Session, scope: CoroutineScope,
                      disp: MainCoroutineDispatcher, context: Context, id: Long) {
    if (m.readOnly) {
        // officeWebPage may return null, and then nothing opens and no action runs.
        val page = officeWebPage(session, "config/tab/ewallets")
        if (page != null) openOfficeWeb(context, page)
    } else {
        scope.launch(disp) { ewalletAction(m, id) }
    }
}

// A check that points at a module opens that module instead of running.
private fun onCheck(scope: CoroutineScope, disp: MainCoroutineDispatcher, module: MutableState<String?>,
                    m: SettingsModel, c: SettingsCheck) {
    // Only an exact "module" match takes this path, and the target is written to the module state
    // that the frame hands to settingsPageBody. Any other go value runs checkAction.
    if (c.go == "module") {
        module.value = c.target
    } else {
        scope.launch(disp) { checkAction(m, c) }
    }
}

private fun onId(scope: CoroutineScope, disp: MainCoroutineDispatcher, m: SettingsModel, id: String) {
    scope.launch(disp) { idAction(m, id) }
}

// Opens a shop link, if there is one.
private fun openSettingsLink(context: Context, ctx: Session, route: String?) {
    // A null route is ignored without a message.
    if (route != null) openShopLink(context, ctx, route)
}

@Composable
private fun settingsPageEffect(model: SettingsModel, tablet: Boolean) {
    // The effect is keyed on model alone, so a change in tablet by itself does not rerun
    // rebuildForm, while a new model instance does.
    LaunchedEffect(model) { model.rebuildForm(tablet) }
}

// Picks the tablet layout from the available width and provides it to the page.
@Composable
private fun BoxWithConstraintsScope.settingsPageFrame(
    model: SettingsModel, work: PageWork, asking: Asking, brand: Brand, scope: CoroutineScope,
    disp: MainCoroutineDispatcher, ctx: Session, context: Context, actions: SettingsActions,
    cancel: MutableState<String?>, module: MutableState<String?>,
) {
    // A width equal to tabletFrom already counts as tablet.
    val tablet = maxWidth >= tabletFrom
    val inShell = localInShell.current
    settingsPageEffect(model, tablet)
    // Descendants read the same flag through localTablet instead of having it passed as a
    // parameter.
    CompositionLocalProvider(localTablet provides tablet) {
        settingsPageBody(
            inShell, tablet, model, work, asking, brand, scope, disp, ctx,
            context, actions, cancel, module,
        )
    }
}
