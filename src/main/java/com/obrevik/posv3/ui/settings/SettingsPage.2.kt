/*
 * Shows the settings screen for one session: it builds a SettingsModel from the session and page
 * work, wraps every user action in a remembered lambda, and passes them together as
 * SettingsActions to SettingsShell. All actions share one coroutine scope, the dispatcher, the
 * asking helper and the pendingSetup holder, so confirmations and deferred setup steps coordinate
 * through the same state. A keyed effect at the end clears success toasts on a timer.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.pos.core.SettingsWallet
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

// The Settings screen: builds the SettingsModel and the actions handed to the page body.
@Composable
fun SettingsPage(session: Session) {
    val work = rememberPageWork(session)
    // Keyed only on session: a new work instance alone does not rebuild the model.
    val model = remember(session) { SettingsModel(session, work) }
    val scope = rememberCoroutineScope()
    // Despite the name, io is the main dispatcher with immediate dispatch, so launched work starts
    // at once when already on the main thread.
    val io = Dispatchers.Main.immediate
    val brand = LocalBrand.current
    val asking = rememberAsking()
    val context = LocalContext.current

    // Holds one deferred callback shared by the remove, restore and machine confirmations and the
    // shell; unkeyed, so it is not reset when the session changes.
    val pendingSetup = remember { mutableStateOf<(() -> Unit)?>(null) }

    // Saved across configuration changes, reset when the session changes.
    val sectionId = rememberSaveable(session) { mutableStateOf<String?>(null) }

    // SettingsActions takes these lambdas by position, so their order must match its parameters;
    // each lambda is rebuilt only when one of its remember keys changes.
    val actions = SettingsActions(
        remember(model, asking, scope, io) {
            { id: Long -> confirmRemove(model, asking, pendingSetup, scope, io, id) }
        },
        remember(asking, scope, io, model) {
            { archived: SettingsArchived -> confirmRestore(asking, pendingSetup, scope, io, model, archived) }
        },
        remember(scope, io, model) {
            { on: Boolean -> saveScreenAlert(scope, io, model, on) }
        },
        remember(scope, io, model) {
            { wallet: SettingsWallet, on: Boolean -> saveWallet(scope, io, model, wallet, on) }
        },
        remember(scope, io, model) {
            { id: Long? -> selectLocation(scope, io, model, id) }
        },
        remember(asking, scope, io, model) {
            { machine: SettingsMachine, machines: SettingsMachines ->
                confirmMachine(asking, pendingSetup, scope, io, model, machine, machines)
            }
        },
        remember(scope, io, model) {
            { id: Long -> reloadPrinter(scope, io, model, id) }
        },
        remember(model, session, context, scope, io) {
            { id: Long -> testPrint(model, session, scope, io, context, id) }
        },
        remember(sectionId, scope, io, model) {
            { check: SettingsCheck -> checkScreen(scope, io, sectionId, model, check) }
        },
        // Whether a check's target exists in the current screen.
        remember(model) {
            { check: SettingsCheck ->
                when (check.go) {
                    "field" -> model.tab?.stepOf(check.target) != null
                    "tab" -> model.screen?.tabs?.any { it.id == check.target } == true
                    "module" -> AppModules.all.any { it.id == check.target }
                    else -> false
                }
            }
        },
        remember(scope, io, model) {
            { id: String -> flashTarget(scope, io, model, id) }
        },
    )

    BoxWithConstraints(Modifier.fillMaxSize().background(brand.page)) {
        SettingsShell(model, work, asking, brand, scope, io, session, context, actions, sectionId, pendingSetup)
    }

    // Auto-dismiss the success toast only: after 6s, unless a newer one
    // (a different serial) replaced it meanwhile.
    val shown = model.toast
    // Keyed on serial: when serial 4 is replaced by serial 5 after 3 s, the effect for 4 is
    // cancelled and serial 5 gets a full 6 s.
    LaunchedEffect(shown?.serial) {
        // Non-success toasts and a null toast are never cleared here.
        if (shown == null || shown.kind != "success") return@LaunchedEffect
        delay(6_000)
        // Reads model.toast again after the wait, because shown is the value captured when the
        // effect started.
        if (model.toast?.serial == shown.serial) model.toast = null
    }
}
