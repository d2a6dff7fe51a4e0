/*
 * Renders a settings tab in the shared phone form sheet, and shows a module in a full-screen
 * dialog over the settings page. PhoneTab builds the sheet's title, errors and submit button from
 * the model and tab state, and a submit tap launches model.save in a composition-bound scope.
 * ModuleOver looks up a module by id and hands it to the dialog content.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.ModuleWords
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

// Starts the tablet tab's save on the given dispatcher.
private fun saveFromTabletTab(scope: CoroutineScope, dispatcher: MainCoroutineDispatcher, model: SettingsModel) {
    // Returns without waiting for the save, which runs as a child job of scope.
    scope.launch(dispatcher) { model.save() }
}

/**
 * Phone layout of a settings tab, shown in the shared [FormHost] sheet.
 * A read-only tab gets a bar that links to the web configuration.
 */
@Composable
private fun PhoneTab(
    model: SettingsModel,
    state: SettingsTabState,
    actions: SettingsActions,
    onNavigate: (String) -> Unit
) {
    // Saving runs on the main immediate dispatcher.
    val scope = rememberCoroutineScope()
    val immediate = Dispatchers.Main.immediate
    // With no screen or no matching tab id, the name falls back to the page title, which then
    // hides pageTitle below.
    val name = model.screen?.tabs?.firstOrNull { it.id == state.page.tab }?.name ?: state.page.title
    FormHost(
        sheetOpen = model.tabOpen,
        moduleName = name,
        onClose = model::closeTab,
        // The page title is only shown when it adds something to the tab name.
        pageTitle = state.page.title.takeIf { it.isNotEmpty() && it != name },
        steps = state.steps,
        errors = state.problem?.let { p ->
            FormErrors(p.title, listOfNotNull(p.message.takeIf { it.isNotBlank() }))
        } ?: state.errorLines.takeIf { it.isNotEmpty() }?.let {
            // A problem takes precedence over error lines, and a blank problem message yields an
            // empty list. With neither, errors is null.
            FormErrors(ModuleWords.l("common_correct_errors"), it)
        },
        submit = state.canSave.takeIf { it }?.let {
            // The button exists only when canSave is true, and is disabled while state.saving is
            // set.
            FormButton(
                label = state.page.submit, icon = Icons.Filled.Save,
                enabled = !state.saving, testTag = "SettingsSubmit",
                onClick = {
                    scope.launch(immediate) {
                        // The scope comes from rememberCoroutineScope, so this save is cancelled
                        // when PhoneTab leaves composition.
                        model.save()
                    }
                }
            )
        },
        testTag = "SettingsTabForm"
    ) { step ->
        if (state.readOnly) {
            PairedBar(webOf(model.session, "config"), onNavigate)
        }
        TabHead(model, state, actions, true, false, onNavigate)
        StepBody(this, state, step, actions)
    }
}

// ── Module over ──────────────────────────────────────────────────────
// Shows a module in a full-screen dialog over the settings page; an
// unknown module id shows nothing.

@Composable
private fun ModuleOver(session: Session, id: String, onClose: () -> Unit) {
    // If ids repeat, the first module in AppModules.all wins.
    val module = AppModules.all.firstOrNull { it.id == id } ?: return
    // Turning both flags off lets the dialog span the full width and draw behind the system bars.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) { moduleOverContent(onClose, id, module, session) }
}
