/*
 * Holds private helpers for a settings page: a tablet body that waits for tab state, a set of
 * launchers that each run one SettingsModel action in a coroutine, and two progress views. Each
 * launcher gets its scope and main dispatcher from the caller, so model calls run on that
 * dispatcher and are cancelled along with the caller's scope. SlowBar shows a bar and message
 * while PageWork has a slow message, and Loading fills the tab area until state arrives.
 */
package com.obrevik.posv3.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.PageWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

// Shows the loaded tab on tablets, or a spinner while its state is still loading.
@Composable
private fun tabletContent(
    model: SettingsModel,
    screen: SettingsScreen,
    actions: SettingsActions,
    context: Context,
    session: Session,
    state: SettingsTabState?,
) {
    if (state == null) {
        Loading()
    } else {
        // remember keyed on context and session hands TabletTab the same onOpen lambda across
        // recompositions, and builds a new one only when either key changes.
        val onOpen = remember(context, session) { { it: String -> open(context, session, it) } }
        TabletTab(model, state, screen, actions, onOpen)
    }
}

/**
 * Returns as soon as the coroutine is started and drops its Job, so the caller cannot await or
 * cancel this one refresh except by cancelling the whole scope.
 */
private fun launchRefresh(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
) {
    scope.launch(dispatcher) { model.refresh() }
}

/**
 * The text is captured at call time, so setText gets that value even if the field changes before
 * the coroutine runs.
 */
private fun launchSetText(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    text: String,
) {
    scope.launch(dispatcher) { model.setText(text) }
}

private fun launchClear(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
) {
    scope.launch(dispatcher) { model.clear() }
}

private fun launchReload(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
) {
    scope.launch(dispatcher) { model.reload() }
}

private fun launchSetTitle(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    title: String,
) {
    scope.launch(dispatcher) { model.setTitle(title) }
}

/**
 * The form state object is captured when the launcher is called, and the same holds for launchSpot
 * and launchFees.
 */
private fun launchMachine(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    state: MachineFormState,
) {
    scope.launch(dispatcher) { model.saveMachine(state) }
}

private fun launchSpot(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    state: SpotFormState,
) {
    scope.launch(dispatcher) { model.saveSpot(state) }
}

private fun launchFees(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    state: FeesFormState,
) {
    scope.launch(dispatcher) { model.saveFees(state) }
}

@Composable
private fun SlowBar(work: PageWork) {
    val brand = LocalBrand.current
    // Visibility depends only on whether slow is non-null; an empty-string message still shows the
    // bar.
    Appearing(work.slow != null) {
        Column {
            LinearProgressIndicator(Modifier.fillMaxWidth())
            // orEmpty turns a null message into an empty string so Text always receives a String.
            Text(work.slow.orEmpty(), Modifier.padding(start = 16.dp, top = 4.dp), style = MaterialTheme.typography.bodySmall, color = brand.muted)
        }
    }
}

@Composable
private fun Loading() {
    val brand = LocalBrand.current
    // The 48dp top padding drops the spinner and caption below the top edge, and the column
    // centres both horizontally.
    Column(Modifier.fillMaxWidth().padding(top = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(Modifier.size(32.dp))
        Spacer(Modifier.height(10.dp))
        Text(Words.t("settings_loading"), style = MaterialTheme.typography.bodySmall, color = brand.muted)
    }
}
