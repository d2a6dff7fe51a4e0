/*
 * Renders the tax settings page from a view model that supplies a screen, the key of the shown tab
 * and a PageWork status. Once the screen exists and nothing was refused, the page draws tabs with
 * an animated pane; otherwise it draws message bars and a loader. While the page is composed, its
 * busy and problem state is mirrored into the optional ShellUi, and that state is cleared when the
 * page leaves composition. Tab clicks and retries launch suspend work on the main dispatcher.
 */
package com.obrevik.posv3.ui.taxes

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.TabletFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun TaxesPage(ui: ShellUi? = null) {
    val scope = rememberCoroutineScope()
    val dispatcher = Dispatchers.Main
    val model: TaxesModel = viewModel { TaxesModel() }
    val work = model.work
    val brand = LocalBrand.current
    // Pages on the tab workspace switch panes with a quick plain fade; others fade and scale in.
    val tabbedPane = LocalScreenToken.current.usesTabWorkspace

    // Enabled only while a PIN challenge is open or a tab other than the rates tab is shown, so on
    // the rates tab the press falls through to the system. Without a ShellUi there is no challenge
    // to leave, so backToWhts runs directly.
    BackHandler(enabled = ui?.pinChallenge != null || model.shown != "tax_rates_tab") {
        ui?.let { if (it.pinChallenge != null) it.backFromPin() else model.backToWhts() }
            ?: run { model.backToWhts() }
    }
    // Keyed on the model, so the first load runs once per view model rather than on each
    // recomposition.
    LaunchedEffect(model) { refreshTaxes(model) }
    // Re-runs whenever busy, problem or refused changes, so the shell's spinner and problem bar
    // follow this page; a refusal is passed as a flag even when no problem message is set.
    LaunchedEffect(model.work.busy, model.work.problem, model.work.refused) {
        ui?.setBusy(model.work.busy)
        ui?.setShellProblem(model.busyKey, model.work.problem, model.work.refused != null, model::refreshTaxes)
    }
    // Clears the same busyKey when the page leaves composition, so a stale problem from this page
    // does not stay in the shell.
    DisposableEffect(model) { onDispose { ui?.setShellProblem(model.busyKey, null, false, model::refreshTaxes) } }
    TabEntryHaptic(model.shown != "tax_rates_tab") { model.workError?.let { adminLocalizeError(it) } }

    val screen = model.screen
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The tablet layout is chosen from the available width, not from the device, so resizing
        // the pane can switch layouts.
        val tablet = maxWidth >= TabletFrom
        val inShell = LocalInShell.current
        CompositionLocalProvider(LocalTablet provides tablet) {
            // Inside the shell the whole column carries the PageTitle tag, because the standalone
            // title Text below is drawn only outside the shell.
            Column(Modifier.fillMaxSize().then(if (inShell) Modifier.testTag("PageTitle") else Modifier)) {
                // The slow-work notice covers loading, refusal and every tab except the rates tab.
                if (screen == null || work.refused != null || model.shown != "tax_rates_tab") SlowBar(work)
                if (!inShell) {
                    Text(
                        l("module_taxes"),
                        Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).testTag("PageTitle"),
                        color = brand.ink,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge
                    )
                }
                // Tabs and panes need a loaded screen and no refusal; every other state falls to
                // the else branch.
                if (screen != null && work.refused == null) {
                    TaxTabs(screen, model.shown) { key ->
                        scope.launch(dispatcher) { selectTab(model, key) }
                    }
                    AnimatedContent(model.shown, Modifier.weight(1f).fillMaxWidth(),
                        transitionSpec = { if (tabbedPane) fadeIn(tween(120)) togetherWith fadeOut(tween(100)) else
                            (fadeIn(tween(220, easing = Motion.easeOut)) + scaleIn(tween(220, easing = Motion.easeOut),
                                initialScale = 0.97f)) togetherWith fadeOut(tween(180, easing = Motion.easeExit)) },
                        label = "tax-tab") { pane ->
                        if (pane == "tax_rates_tab") CompositionLocalProvider(LocalInShell provides true) {
                            RatesTab(model, work, screen, scope)
                        }
                        else model.tabs[pane]?.let { RowsTab(model, work, screen, it, scope) }
                    }
                } else {
                    // Retry reloads through the same refreshTaxes path as the first load.
                    MessageBars(work, { scope.launch(dispatcher) { refreshTaxes(model) } },
                        Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))
                    // The loader shows only while nothing has loaded and neither a refusal nor a
                    // problem is being reported.
                    if (screen == null && work.refused == null && work.problem == null) Loading()
                }
            }
        }
    }
}

/**
 * Fades the slow-work notice in and out as work.slow becomes set or null, passing along the
 * current brand.
 */
@Composable
private fun SlowBar(work: PageWork) {
    val brand = LocalBrand.current
    Appearing(work.slow != null) { SlowWorkNotice(work.slow, brand) }
}
