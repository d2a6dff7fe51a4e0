/*
 * Builds the stacked header above a settings tab's fields, reading the tab description from
 * state.page and transient feedback from SettingsModel and SettingsTabState, and drawing each
 * piece only when its condition holds. Dismiss handlers only clear model.toast or state.problem,
 * and hiding then follows from the Appearing conditions that read those values. The web note
 * passes a built target string to onOpen instead of opening it here. System chips switch tabs
 * through the model in a fixed order: cloneState, then stateFor, then setTab. showChecks and
 * showErrors let the caller leave out the checks card and the error notes.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import kotlinx.coroutines.Dispatchers

// ── header ────────────────────────────────────────────────────────────────

// Header of a settings tab: read-only note, toast, problem and error notes,
// checks card, web note, system tab chips, required and read-only hints.
@Composable
private fun TabHead(
    model: SettingsModel,
    state: SettingsTabState,
    actions: SettingsActions,
    showChecks: Boolean,
    showErrors: Boolean,
    onOpen: (String) -> Unit,
) {
    // page supplies the tab's fixed description (notes, web route, checks, tab ids), while state
    // carries runtime values such as problem, errorLines, canSave and readOnly.
    val page = state.page
    val brand = LocalBrand.current
    // The remembered scope and the dispatcher below are handed to setTab from a chip click, since
    // a click handler has no coroutine scope of its own.
    val scope = rememberCoroutineScope()
    val main = Dispatchers.Main.immediate
    // A non-empty sub-tab id wins over the top-level tab, so tab "system" with sub "" gives the
    // tag SettingsOpen_system. The web path below makes the same choice.
    val tab = page.sub.ifEmpty { page.tab }
    Column(
        modifier = Modifier.testTag("SettingsOpen_$tab"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A read-only page shows its note first.
        if (page.readOnly && page.readOnlyNote.isNotEmpty()) {
            com.obrevik.posv3.ui.common.InfoBar(
                tone = com.obrevik.posv3.ui.common.BarTone.Info,
                title = page.readOnlyNote,
                testTag = "SettingsSystemOnly",
            )
        }
        // Reading model.toast once into a local lets the visibility check and the content below
        // work from the same value.
        val toast = model.toast
        com.obrevik.posv3.ui.common.Appearing(toast != null) {
            // Appearing only gets a Boolean, so the content still null-checks the toast. Any kind
            // other than "success" or "warning", including an unknown one, is shown with the Error
            // tone.
            toast?.let { toast ->
                com.obrevik.posv3.ui.common.InfoBar(
                    tone =
                        when (toast.kind) {
                            "success" -> com.obrevik.posv3.ui.common.BarTone.Success
                            "warning" -> com.obrevik.posv3.ui.common.BarTone.Warning
                            else -> com.obrevik.posv3.ui.common.BarTone.Error
                        },
                    title = toast.message,
                    onDismiss = remember(model) { { model.toast = null } },
                    testTag = "SettingsToast",
                )
            }
        }
        // showErrors gates both the problem note and the error list; the toast above is shown
        // either way.
        if (showErrors) {
            val problem = state.problem
            com.obrevik.posv3.ui.common.Appearing(problem != null) {
                // The dismiss lambda is remembered per state object, so switching to another state
                // builds one that clears that state's own problem.
                problem?.let { problem ->
                    com.obrevik.posv3.ui.common.InfoBar(
                        tone = com.obrevik.posv3.ui.common.BarTone.Error,
                        title = problem.title,
                        description = problem.message,
                        onDismiss = remember(state) { { state.problem = null } },
                        testTag = "SettingsProblem",
                    )
                }
            }
            // This note appears whenever errorLines has at least one entry, and it lists them as
            // bullets in their given order.
            com.obrevik.posv3.ui.common.Appearing(state.errorLines.isNotEmpty()) {
                com.obrevik.posv3.ui.common.InfoBar(
                    tone = com.obrevik.posv3.ui.common.BarTone.Error,
                    title = ModuleWords.l("common_correct_errors"),
                    bullets = state.errorLines,
                    testTag = "SettingsErrors",
                )
            }
        }

        // Checks panel, when the caller asks for it.
        if (showChecks) page.checks?.let { ChecksCard(it, actions, LocalTablet.current) }

        // A web-only page shows its web wording; with a web route it also gets
        // an Open action that hands the target to the caller.
        if (page.webNote.isNotEmpty() || page.web.isNotEmpty()) {
            // A target is built only when page.web is set. With only webNote, webTarget is null,
            // trailing is null and no Open button appears, while the title falls back from the
            // translated web wording to webNote.
            val webTarget = if (page.web.isNotEmpty()) webOf(model.session, "config/tab/${page.sub.ifEmpty { page.tab }}") else null
            com.obrevik.posv3.ui.common.InfoBar(
                tone = com.obrevik.posv3.ui.common.BarTone.Info,
                title = if (page.web.isNotEmpty()) Words.t("settings_web_${page.web}") else page.webNote,
                testTag = "SettingsWebNote",
                trailing =
                    webTarget?.let {
                        {
                            // Keying on onOpen and webTarget rebuilds the click lambda when either
                            // changes, so it never opens a stale target.
                            com.obrevik.posv3.ui.common.FilledTonalButton(
                                onClick = remember(onOpen, webTarget) { { onOpen(webTarget) } },
                            ) { Text(Words.t("settings_open_in_web")) }
                        }
                    },
            )
        }

        // System tab strip.
        if (page.tab == "system") {
            // With model.screen null, no chip strip is drawn even on the system tab.
            model.screen?.let { screen ->
                FlowRow(
                    modifier = Modifier.testTag("SettingsSystemTabs"),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A chip counts as selected only when its id equals page.sub, so with an empty
                    // sub no chip is highlighted.
                    screen.systemTabs.forEach { systemTab ->
                        com.obrevik.posv3.ui.common.FilterChip(
                            selected = systemTab.id == page.sub,
                            onClick = remember(systemTab, page, scope, main, model) {
                                {
                                    // The state passed to setTab is looked up by stateFor only
                                    // after cloneState has run for the same tab. setTab is asked
                                    // for a foreground refresh (background false, refresh true).
                                    model.cloneState(systemTab)
                                    model.setTab(
                                        state = model.stateFor(systemTab),
                                        scope = scope, main = main,
                                        background = false, refresh = true,
                                    )
                                }
                            },
                            label = { Text(systemTab.name) },
                            modifier = Modifier.testTag("SettingsSystem_${systemTab.id}"),
                            leadingIcon = {
                                Icon(sectionIcon(systemTab.id), null, Modifier.size(18.dp))
                            },
                        )
                    }
                }
            }
        }

        // The required note is hidden on tabs that cannot be saved, even when requiredNote has
        // text.
        if (page.requiredNote.isNotEmpty() && state.canSave) {
            Text(
                page.requiredNote,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("SettingsRequired"),
            )
        }
        // This hint checks state.readOnly, not the page.readOnly used for the top note, and it
        // shows only when LocalTablet is true.
        if (state.readOnly && LocalTablet.current) {
            Text(
                Words.t("settings_read_only"),
                style = MaterialTheme.typography.bodySmall,
                color = brand.muted,
                modifier = Modifier.testTag("SettingsReadOnly"),
            )
        }
    }
}
