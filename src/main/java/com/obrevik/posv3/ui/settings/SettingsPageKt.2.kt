/*
 * Composes the settings page from a SettingsModel and the PageWork state, picking between a tab
 * row with an animated pane (when persistentTabs is set) and a plain tab list whose chosen tab
 * opens as a PhoneTab. Tab picks, message clears and editor toggles go to helper functions that
 * are handed the same scope, dispatcher and model, while everything drawn is read straight from
 * the model and the passed MutableStates. The machine, spot and fees editors, the module banner
 * and the confirm dialog are composed after the main column, each only while its backing value is
 * non-null.
 */
package com.obrevik.posv3.ui.settings

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher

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
                        selectSection(scope = scope, dispatcher = dispatcher, model = model, section = tabKey)
                    }
                    Column(
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Read-only settings get a PairedBar whose keys open through the same
                        // open(context, session, key) path as the tab pane links.
                        if (model.readOnly) {
                            PairedBar(webOf(session, "config")) { settingsKey -> open(context, session, settingsKey) }
                        }
                        // Clears go through clearInnerMessages here, but through clearPageMessages
                        // in the unloaded branch below.
                        MessageBars(
                            work = waiting,
                            onClear = { clearInnerMessages(scope = scope, dispatcher = dispatcher, model = model) },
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
                        SettingsTabPane(model, screen, tabState, actions) { key -> open(context, session, key) }
                    }
                } else {
                    // The same read-only bar and message bars as the tab-row branch, placed above
                    // the TabList instead of the animated pane.
                    Column(
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        if (model.readOnly) {
                            PairedBar(webOf(session, "config")) { settingsKey -> open(context, session, settingsKey) }
                        }
                        MessageBars(
                            work = waiting,
                            onClear = { clearInnerMessages(scope = scope, dispatcher = dispatcher, model = model) },
                        )
                    }
                    // weight(1f) lets the list fill the space left in the column after the bars.
                    TabList(
                        screen = screen,
                        modifier = Modifier.weight(1f),
                        onPick = { section ->
                            selectSection(scope = scope, dispatcher = dispatcher, model = model, section = section)
                        },
                    )
                }
            }
            else -> {
                // Nothing loaded or access refused: only the message bars, and a spinner while still loading.
                MessageBars(
                    work = waiting,
                    onClear = { clearPageMessages(scope = scope, dispatcher = dispatcher, model = model) },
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
            val showTab = { key: String -> open(context, session, key) }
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
            { toggleMachine(scope, dispatcher, model, machine) },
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
            { toggleSpot(scope, dispatcher, model, spot) },
            model::closeSpot,
        )
    }
    // Same pattern again for fees, using feesOpen and closeFees.
    model.fees?.let { fees ->
        val feesOpen = model.feesOpen
        FeesEditor(
            fees,
            feesOpen,
            { toggleFees(scope, dispatcher, model, fees) },
            model::closeFees,
        )
    }
    // Closing the banner sets pending to null, which removes ModuleOver on the next recomposition.
    pending.value?.let { banner ->
        ModuleOver(
            session = session,
            message = banner,
            onClose = { pending.value = null },
        )
    }
    // Always composed and driven by asking. A null cancelLabel falls back to the translated
    // "cancel" word.
    ConfirmDialog(asking, cancelLabel.value ?: Words.t("cancel"))
}
