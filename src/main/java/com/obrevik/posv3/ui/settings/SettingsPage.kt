package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ButtonWords
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Loyalty
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SettingsApplications
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.ViewWeek
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obrevik.pos.core.SettingsArchived
import com.obrevik.pos.core.SettingsCheck
import com.obrevik.pos.core.SettingsMachine
import com.obrevik.pos.core.SettingsMachines
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsScreen
import com.obrevik.pos.core.SettingsTabName
import com.obrevik.pos.core.SettingsWallet
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModule
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalInShell
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.rememberReduceMotion

/** Web address of [path] on the session's shop server, or null when no server link is set. */
internal fun webOf(session: Session, path: String): String? =
    session.device.server?.link?.takeIf { it.isNotEmpty() }?.trimEnd('/')?.let { "$it/$path" }

/** Each settings tab's icon. */
fun tabIcon(id: String): ImageVector = when (id) {
    "general" -> Icons.Filled.Tune
    "receipt" -> Icons.Filled.Receipt
    "table" -> Icons.Filled.TableRestaurant
    "reward" -> Icons.Filled.Loyalty
    "stock" -> Icons.Filled.Warehouse
    "ewallets" -> Icons.Filled.Wallet
    "clock" -> Icons.Filled.Schedule
    "tax" -> Icons.Filled.Percent
    "barcode" -> Icons.Filled.ViewWeek
    "locale" -> Icons.Filled.Language
    "invoice" -> Icons.Filled.Description
    "info" -> Icons.Filled.Storefront
    else -> Icons.Filled.SettingsApplications
}

/** Per-section icons; unknown ids fall back to the tab icon. */
fun sectionIcon(id: String): ImageVector = when (id) {
    "register" -> Icons.Filled.PointOfSale
    "cash" -> Icons.Filled.Payments
    "receipt" -> Icons.AutoMirrored.Filled.ReceiptLong
    "integrations" -> Icons.Filled.Extension
    "tax_advanced" -> Icons.Filled.Tune
    "locale_language" -> Icons.Filled.Translate
    "locale_money" -> Icons.Filled.Payments
    "locale_payments" -> Icons.Filled.Payment
    "locale_time" -> Icons.Filled.Schedule
    "locale_advanced" -> Icons.Filled.Tune
    "bir_business" -> Icons.Filled.Business
    "bir_vat" -> Icons.Filled.Percent
    "bir_machine" -> Icons.Filled.PointOfSale
    "bir_books" -> Icons.AutoMirrored.Filled.MenuBook
    "bir_provider" -> Icons.Filled.VerifiedUser
    "info" -> Icons.Filled.Info
    "system_info" -> Icons.Filled.Computer
    "license" -> Icons.Filled.Gavel
    "email" -> Icons.Filled.Email
    else -> tabIcon(id)
}

/*
 * Shows the settings screen for one session: it builds a SettingsModel from the session and page
 * work, wraps every user action in a remembered lambda, and passes them together as
 * SettingsActions to SettingsShell. All actions share one coroutine scope, the dispatcher, the
 * asking helper and the pendingSetup holder, so confirmations and deferred setup steps coordinate
 * through the same state. A keyed effect at the end clears success toasts on a timer.
 */

// The Settings screen: builds the SettingsModel and the actions handed to the page body.
@Composable
fun SettingsPage(session: Session) {
    val work = rememberPageWork(session)
    // Keyed only on session: a new work instance alone does not rebuild the model.
    val model = remember(session) { SettingsModel(session, work) }
    val scope = rememberCoroutineScope()
    // The main dispatcher with immediate dispatch, so launched work starts
    // at once when already on the main thread.
    val main = Dispatchers.Main.immediate
    val brand = LocalBrand.current
    val asking = rememberAsking()
    val context = LocalContext.current

    // Holds one deferred callback shared by the remove, restore and machine confirmations and the
    // shell; unkeyed, so it is not reset when the session changes.
    val pendingSetup = remember { mutableStateOf<String?>(null) }

    // Saved across configuration changes, reset when the session changes.
    val sectionId = rememberSaveable(session) { mutableStateOf<String?>(null) }

    // SettingsActions takes these lambdas by position, so their order must match its parameters;
    // each lambda is rebuilt only when one of its remember keys changes.
    val actions = SettingsActions(
        remember(model, asking, scope, main) {
            { id: Long -> confirmArchive(model, asking, pendingSetup, scope, main, id) }
        },
        remember(asking, scope, main, model) {
            { archived: SettingsArchived -> confirmRestore(asking, pendingSetup, scope, main, model, archived) }
        },
        remember(scope, main, model) {
            { on: Boolean -> onFlag(scope, main, model, on) }
        },
        remember(scope, main, model) {
            { wallet: SettingsWallet, on: Boolean -> onWallet(scope, main, model, wallet, on) }
        },
        remember(scope, main, model) {
            { id: Long? -> onChoice(scope, main, model, id) }
        },
        remember(asking, scope, main, model) {
            { machine: SettingsMachine, machines: SettingsMachines ->
                confirmRemoveMachine(asking, pendingSetup, scope, main, model, machine, machines)
            }
        },
        remember(scope, main, model) {
            { id: Long -> onLocation(scope, main, model, id) }
        },
        remember(model, session, context, scope, main) {
            { id: Long -> onEwallet(model, session, scope, main, context, id) }
        },
        remember(sectionId, scope, main, model) {
            { check: SettingsCheck -> onCheck(scope, main, sectionId, model, check) }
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
        remember(scope, main, model) {
            { id: String -> onId(scope, main, model, id) }
        },
    )

    BoxWithConstraints(Modifier.fillMaxSize().background(brand.page)) {
        settingsPageFrame(model, work, asking, brand, scope, main, session, context, actions, pendingSetup, sectionId)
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

// Shows the loaded tab on tablets, or a spinner while its state is still loading.
@Composable
internal fun tabletContent(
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
        val onOpen = remember(context, session) { { it: String -> openSettingsLink(context, session, it) } }
        TabletTab(model, state, screen, actions, onOpen)
    }
}

/**
 * The form state object is captured when the launcher is called, and the same holds for launchSpot
 * and launchFees.
 */
internal fun launchMachine(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    state: MachineFormState,
) {
    scope.launch(dispatcher) { model.saveMachine(state) }
}

internal fun launchSpot(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    state: SpotFormState,
) {
    scope.launch(dispatcher) { model.saveSpot(state) }
}

internal fun launchFees(
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
    state: FeesFormState,
) {
    scope.launch(dispatcher) { model.saveFees(state) }
}

@Composable
internal fun SlowBar(work: PageWork) {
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
internal fun Loading() {
    val brand = LocalBrand.current
    // The 48dp top padding drops the spinner and caption below the top edge, and the column
    // centres both horizontally.
    Column(Modifier.fillMaxWidth().padding(top = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(Modifier.size(32.dp))
        Spacer(Modifier.height(10.dp))
        Text(Words.t("settings_loading"), style = MaterialTheme.typography.bodySmall, color = brand.muted)
    }
}

/*
 * Draws parts of the settings screen with Compose: a pairing info bar, a scrollable tab row and a
 * vertical list of tabs. The row and the list both read screen.tabs and pick each icon with
 * tabIcon(tab.id). The row highlights the tab whose id equals shown and sends only a different
 * tab's id to onShow. The list sends any tapped tab's id to onOpen. Test tags on each element let
 * UI tests find them.
 */

/** Info bar about pairing; offers a button to open the web page when one is known. */
@Composable
internal fun PairedBar(web: String?, open: (String) -> Unit) {
    InfoBar(
        tone = BarTone.Info,
        title = Words.t("settings_paired_title"),
        text = Words.t("settings_paired_text"),
        action = if (web == null) null else {
            {
                // This button exists only when web is non-null, and the click passes that same web
                // value to open.
                FilledTonalButton(
                    onClick = remember(open, web) { { open(web) } },
                    modifier = Modifier.testTag("SettingsOpenWeb"),
                ) {
                    Text(Words.t("settings_open_web"))
                }
            }
        },
        testTag = "SettingsPaired",
    )
}

/**
 * Horizontal tab strip. Selection is driven entirely by shown, so the caller must update shown
 * after onShow for the highlight to move.
 */
@Composable
internal fun SettingsTabRow(screen: SettingsScreen, shown: String, onShow: (String) -> Unit) {
    // If shown matches no id, indexOfFirst gives -1, which is raised to 0. For example, shown "x"
    // with tabs [a, b] puts the indicator on a, even though no Tab reports selected.
    val selectedIndex = screen.tabs.indexOfFirst { it.id == shown }.coerceAtLeast(0)
    PrimaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.testTag("SettingsTabs"),
        containerColor = MaterialTheme.colorScheme.surface,
        edgePadding = 16.dp,
    ) {
        screen.tabs.forEach { tab ->
            Tab(
                selected = tab.id == shown,
                onClick = remember(tab, shown, onShow) {
                    {
                        // Tapping the tab already shown does nothing, so onShow fires only on a
                        // real change.
                        if (tab.id != shown) onShow(tab.id)
                    }
                },
                modifier = Modifier
                    .testTag("SettingsTab_${tab.id}")
                    .semantics {
                        // Screen readers get the title, or the name when the title is empty. The
                        // icon's null description keeps it from being read as well.
                        contentDescription = tab.title.ifEmpty { tab.name }
                    },
                text = { Text(tab.name, maxLines = 1) },
                icon = {
                    Icon(
                        imageVector = tabIcon(tab.id),
                        contentDescription = null,
                    )
                },
            )
        }
    }
}

/** Vertical list of the settings tabs. */
@Composable
internal fun TabList(
    screen: SettingsScreen,
    modifier: Modifier,
    onOpen: (String) -> Unit,
) {
    // The brand's primary colour tints the list icons.
    val brand = LocalBrand.current
    // This is -1 for an empty tab list, in which case no items and no dividers are drawn.
    val lastIndex = screen.tabs.size - 1
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .testTag("SettingsTabList"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Items are keyed by tab id, and LazyColumn rejects duplicate keys, so tab ids must be
        // unique.
        itemsIndexed(screen.tabs, key = { _, tab -> tab.id }) { index, tab ->
            ListItem(
                headlineContent = { Text(tab.name) },
                leadingContent = {
                    Icon(
                        imageVector = tabIcon(tab.id),
                        contentDescription = null,
                        tint = brand.brand,
                    )
                },
                modifier = Modifier.clickable { onOpen(tab.id) },
            )
            // Three tabs give dividers only after indices 0 and 1, never after the last row.
            if (index < lastIndex) HorizontalDivider()
        }
    }
}

/*
 * Builds the stacked header above a settings tab's fields, reading the tab description from
 * state.page and transient feedback from SettingsModel and SettingsTabState, and drawing each
 * piece only when its condition holds. Dismiss handlers only clear model.toast or state.problem,
 * and hiding then follows from the Appearing conditions that read those values. The web note
 * passes a built target string to onOpen instead of opening it here. System chips switch tabs
 * through the model in a fixed order: cloneState, then stateFor, then setTab. showChecks and
 * showErrors let the caller leave out the checks card and the error notes.
 */

// ── header ────────────────────────────────────────────────────────────────

// Header of a settings tab: read-only note, toast, problem and error notes,
// checks card, web note, system tab chips, required and read-only hints.
@Composable
internal fun TabHead(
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
                        message = problem.message,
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
                    lines = state.errorLines,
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
                action =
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
                        androidx.compose.material3.FilterChip(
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

/** One wizard step's content: the section card, or — on the last step — the
 *  tab's trailing subtables and info (BIR machines folded into the BIR section).
 */
@Composable
private fun ColumnScope.StepBody(
    state: SettingsTabState,
    sec: Int,
    actions: SettingsActions,
) {
    val page = state.page
    val bir = LocalBrand.current
    val n = page.sections.size
    // Steps below n each show one section, and any index of n or more is the final step. With
    // three sections, steps 0 to 2 are sections and step 3 holds the subtables.
    if (sec < n) {
        val section = page.sections[sec]
        if (section.intro.isNotEmpty()) {
            Text(section.intro, color = bir.soft, style = MaterialTheme.typography.bodyMedium)
        }
        // state.sections is read by the same index as page.sections, so both lists must keep the
        // same order and length.
        SectionFields(state, state.sections[sec])
        // The BIR machine table rides on the BIR section.
        if (section.id == "bir_machine") {
            // The machine table is read-only when the tab is read-only or when machines.system is
            // false.
            page.machines?.let { MachinesCard(it, state.readOnly || !it.system, actions) }
        }
    } else {
        // The last wizard step: subtables and info.
        page.rows?.let { RowsCard(it, state, it.editable && !state.readOnly, bir, actions) }
        // The archived and wallet cards also honour page.readOnly, while the other cards only
        // follow state.readOnly.
        if (page.archived.isNotEmpty()) ArchivedCard(page, state.readOnly || page.readOnly, actions)
        page.spots?.let { SpotsCard(it, state.readOnly, actions) }
        page.switch?.let { SwitchCard(it, state.readOnly, actions) }
        page.wallets?.let { WalletsCard(it, state.readOnly || page.readOnly, actions) }
        page.fees?.let { FeesCard(it, state.readOnly, actions) }
        if (page.info.isNotEmpty()) InfoCard(page.info)
    }
    // Both branches end with this gap, so every step has the same bottom spacing.
    Spacer(Modifier.height(8.dp))
}

/**
 * Builds one tab per visible step, so hidden steps get no tab but keep their index in steps.steps.
 * Tapping a tab calls steps.show with that step index, not with the tab's position in the rail.
 */
@Composable
private fun SectionRail(steps: FormSteps) {
    val scheme = MaterialTheme.colorScheme
    val visible = steps.shown
    ScrollableTabRow(selectedTabIndex = visible.indexOf(steps.current).coerceAtLeast(0), edgePadding = 12.dp) {
        // Tags are numbered by position in the rail, starting at 1.
        visible.forEachIndexed { position, index ->
            val step = steps.steps[index]
            // A step listed in steps.marked is drawn with the error colour and error icon instead
            // of its own icon. Its accessibility label comes from the "step_to_fix" phrase filled
            // with the title, so screen readers announce it differently from a plain title.
            val broken = index in steps.marked
            Tab(
                selected = steps.current == index,
                onClick = { steps.show(index) },
                modifier = Modifier.testTag("SettingsSection${position + 1}")
                    .semantics { contentDescription = if (broken) Words.t("step_to_fix", step.title) else step.title },
                text = {
                    Text(
                        step.title,
                        color = if (broken) scheme.error else Color.Unspecified,
                        maxLines = 1,
                    )
                },
                icon = {
                    Icon(
                        imageVector = if (broken) Icons.Filled.Error else step.icon,
                        contentDescription = null,
                        tint = if (broken) scheme.error else LocalContentColor.current,
                    )
                },
            )
        }
    }
}

/**
 * Tablet layout of a settings tab, under the tab row: the section rail, then the tab head and the
 * chosen step's body, and the save button pinned below them while the tab can be saved.
 */
@Composable
private fun TabletTab(
    model: SettingsModel,
    state: SettingsTabState,
    screen: SettingsScreen,
    actions: SettingsActions,
    open: (String) -> Unit,
) {
    // The save is tied to this composition, like PhoneTab's.
    val scope = rememberCoroutineScope()
    val immediate = Dispatchers.Main.immediate
    Column(Modifier.fillMaxSize().imePadding().testTag("SettingsTabBody")) {
        SectionRail(state.steps)
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The tablet shows the checks card and the error notes in the head; the phone sheet
            // shows its errors in its own chrome instead.
            TabHead(model, state, actions, true, true, open)
            StepBody(state, state.steps.current, actions)
        }
        if (state.canSave) {
            Button(
                onClick = { saveFromTabletTab(scope, immediate, model) },
                enabled = !state.saving,
                modifier = Modifier.padding(16.dp).testTag("SettingsSubmit"),
            ) { ButtonWords(Icons.Filled.Save, state.page.submit) }
        }
    }
}

/*
 * Renders a settings tab in the shared phone form sheet, and shows a module in a full-screen
 * dialog over the settings page. PhoneTab builds the sheet's title, errors and submit button from
 * the model and tab state, and a submit tap launches model.save in a composition-bound scope.
 * ModuleOver looks up a module by id and hands it to the dialog content.
 */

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
internal fun PhoneTab(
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
        StepBody(state, step, actions)
    }
}

// ── Module over ──────────────────────────────────────────────────────
// Shows a module in a full-screen dialog over the settings page; an
// unknown module id shows nothing.

@Composable
internal fun ModuleOver(session: Session, id: String, onClose: () -> Unit) {
    // If ids repeat, the first module in AppModules.all wins.
    val module = AppModules.all.firstOrNull { it.id == id } ?: return
    // Turning both flags off lets the dialog span the full width and draw behind the system bars.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) { ModuleOverContent(session, id, module, onClose) }
}

/*
 * Shows one settings module's own page as a full-screen overlay with a back bar on top. Both the
 * bar's back button and the system back gesture call the same onBack, and the module page is told
 * it runs inside the settings shell.
 */

// Full-screen overlay that hosts a module's own page inside the settings shell,
// with a back bar on top and the system back gesture wired to the same action.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ModuleOverContent(session: Session, key: String, module: AppModule, onBack: () -> Unit) {
    // This handler stays active only while this overlay is composed, so back presses go to onBack
    // instead of the activity's default handling.
    BackHandler(onBack = onBack)
    // The brand's page colour fills the Surface behind the whole overlay, and its test tag
    // includes the key, so the key "orders" yields "SettingsModule_orders" for UI tests.
    val brand = LocalBrand.current
    Surface(
        modifier = Modifier.fillMaxSize().testTag("SettingsModule_$key"),
        color = brand.page,
    ) {
        // The system bar padding is applied once here, which is why the bar below passes zero
        // window insets; otherwise the status bar inset would be added twice.
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            TopAppBar(
                title = { Text(module.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onBack, Modifier.testTag("SettingsModuleBack")) {
                        // The button shows only an icon, so this description is its only
                        // accessible label.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
            // Weight 1 gives the module page all the height left below the bar.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The module page is told it runs inside the settings shell.
                CompositionLocalProvider(LocalInShell provides true) {
                    // The module page gets the same session that was passed to this overlay.
                    module.page(session)
                }
            }
        }
    }
}
