/*
 * Draws the frame around a signed-in session and routes between module pages, the "me" page and
 * account pages. Three saveable state holders in Shell (the current module id, a "me" flag and an
 * optional account page id) drive everything: Shell hands them to shellContent, which writes them
 * from rail, drawer, bottom-bar and top-bar clicks, and to ShellBody, which reads them into one
 * animated target key. Shell also reads them for the title and back handling. At 840dp and wider,
 * shellContent lays out a navigation rail; below that it uses a drawer and a bottom bar. PosTopBar
 * holds its own clock, shop name and dialog flags, and shares them with the title, action and menu
 * helpers below it.
 */
package com.obrevik.posv3.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.Limits
import com.obrevik.posv3.AppUpdates
import com.obrevik.posv3.R
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.SignInEnded
import androidx.compose.material3.AssistChip
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.LocalInShell
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Root frame for a signed-in session: the modules on a rail (wide) or in a drawer with a bottom
 * bar (narrow), the "me" page and the account pages over them, back navigation, the sync
 * heartbeat and one sync pass per module shown. On a test shop [onPair] leads into pairing and
 * [onSettingsAction] into registering a free shop; null hides them. [onDone] leaves the session.
 */
@Composable
fun Shell(
    session: Session,
    onPair: (() -> Unit)? = null,
    onSettingsAction: (() -> Unit)? = null,
    onDone: () -> Unit,
) {
    // The module list is built once per session; home, the saved states and the title all derive
    // from it.
    val modules = remember(session) { AppModules.forSession(session) }
    // With no modules at all the page id stays empty, which shows NoModules.
    val home = remember(modules) { landingOf(modules).orEmpty() }
    // Saved, so rotation keeps the page, the "me" page and the open account page.
    val pageState = rememberSaveable(session) { mutableStateOf(home) }
    val meState = rememberSaveable(session) { mutableStateOf(false) }
    val accountState = rememberSaveable(session) { mutableStateOf<String?>(null) }
    // A safe cast: when the context is not an Activity this is null, and back on the home page
    // then does nothing at all.
    val activity = LocalContext.current as? Activity
    // Passed to ShellBody to choose the short plain fades over the fade-and-scale transition.
    val quick = rememberReduceMotion()
    // Sign-in ended elsewhere (refused or expired): leave the session.
    LaunchedEffect(session) { SignInEnded.happened.collect { onDone() } }
    // One sync pass once the session is usable, and again whenever another module shows.
    LaunchedEffect(session, pageState.value) { session.sync?.kick() }
    // The kicks are served by the sync heartbeat, which runs only while the app is in the
    // foreground (repeatOnLifecycle cancels it below STARTED and starts it again on return).
    val sync = session.sync
    val owner = LocalLifecycleOwner.current
    if (sync != null) {
        // Keyed on the service and the lifecycle owner, so a new sync service or owner cancels the
        // old heartbeat loop and starts a fresh one.
        LaunchedEffect(sync, owner) {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) { runSyncService(sync) }
        }
    }
    // One lambda serves both the system back gesture and the top bar's back arrow, so both follow
    // the same order.
    val back = { onShellBack(home, activity, accountState, meState, pageState) }
    // Always enabled, so system back never reaches the activity's default finish; on the home page
    // onShellBack moves the task to the background instead.
    BackHandler(onBack = back)
    // The header names what is shown: an account page, the person, else the module or the shop.
    val title = accountState.value?.let { OfficeOwnPages.find(it)?.name }
        ?: if (meState.value) session.person.name
        else modules.firstOrNull { it.id == pageState.value }?.name ?: session.info.name
    // Clearing the account page matters because ShellBody gives an account page priority over the
    // "me" flag; without it the avatar would not reveal the "me" page.
    val openMe = { meState.value = true; accountState.value = null }
    // The constraints scope gives shellContent its maxWidth for picking the wide or narrow layout.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Lambdas that write the saved states are threaded through here, so rail, drawer, bottom
        // bar, top bar and the "me" page all change the same three values.
        shellContent(
            modules, pageState, meState, accountState, title, session,
            onMenuClick = openMe,
            onSignOut = onDone,
            // A back arrow only while a page stands over the modules.
            onBackClick = back.takeIf { accountState.value != null || meState.value },
            onSearch = { accountState.value = it },
            onPair = onPair,
            onStartFree = onSettingsAction,
        ) { modifier ->
            ShellBody(
                session, modules, onDone, onPair, onSettingsAction, { accountState.value = it },
                pageState, meState, accountState, quick, modifier,
            )
        }
    }
}

/**
 * Top app bar: the modules button ([onOpenDrawer], narrow screens only) or a back arrow, the
 * page title over the shop name and clock, the sync badge or the test/free chip, and the
 * person's avatar, which opens the "me" page ([onPersonClick]) or else the person menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PosTopBar(
    title: String,
    session: Session,
    onMenu: (() -> Unit)?,
    onOpenDrawer: (() -> Unit)?,
    onPersonClick: (() -> Unit)?,
    onSignOut: () -> Unit,
    onBack: (() -> Unit)?,
    onAccount: ((String) -> Unit)?,
    onPair: (() -> Unit)? = null,
    onStartFree: (() -> Unit)? = null,
) {
    // Starts from the session's stored name and is re-created when the session changes; the sync
    // collector below may overwrite it.
    val shopName = remember(session) { mutableStateOf(session.info.name) }
    // Empty until the first tick, so for a moment the subtitle reads the shop name followed by an
    // empty time.
    val clock = remember { mutableStateOf("") }
    // The shop's own time, in its timezone, once a second while shown.
    LaunchedEffect(session) {
        // The loop ends only when the effect is cancelled, which happens when the bar leaves
        // composition or the session changes.
        while (true) {
            clock.value = session.now()
            delay(1_000)
        }
    }
    // A sync round may rename the shop.
    LaunchedEffect(session) { session.sync?.last?.collect(ShopNameCollector(this, session, shopName)) }
    // Dialog and menu flags live here and are written by posTopBarActions: testOpen by the test
    // chip, freeOpen by the free chip, menuOpen by the avatar.
    val testOpen = remember { mutableStateOf(false) }
    val freeOpen = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    // Null until freeLimitsOf returns; the free dialog shows a welcome text until then.
    val limits = remember { mutableStateOf<Limits?>(null) }
    // Loaded when the free dialog opens.
    LaunchedEffect(freeOpen.value) { if (freeOpen.value) limits.value = freeLimitsOf(session) }
    TopAppBar(
        title = { posTopBarTitleColumn(title, shopName, clock) },
        navigationIcon = {
            if (onBack != null) {
                // The Material button is named in full because the shared IconButton from the
                // common package is also imported here.
                androidx.compose.material3.IconButton(onClick = onBack) {
                    androidx.compose.material3.Icon(Icons.AutoMirrored.Filled.ArrowBack, Words.t("back"))
                }
            } else {
                // Without a back action the slot holds the modules button, or nothing on wide
                // screens, where onOpenDrawer is null.
                posTopBarIconSlot(onOpenDrawer)
            }
        },
        actions = {
            posTopBarActions(
                session, onMenu, shopName, testOpen, freeOpen, onPersonClick, menuOpen,
                onStartFree, onPair, onAccount, onSignOut,
            )
        },
    )
    // The test-shop dialog offers pairing and the free start only when their handlers exist. Each
    // button closes the dialog before running its action, and OK only closes it.
    if (testOpen.value) {
        AlertDialog(
            onDismissRequest = { testOpen.value = false },
            icon = ComposableSingletonsShell.testShopIcon,
            title = ComposableSingletonsShell.testShopTitle,
            text = ComposableSingletonsShell.testShopBanner,
            confirmButton = {
                Row {
                    onPair?.let { go ->
                        androidx.compose.material3.TextButton({ testOpen.value = false; go() }, content = ComposableSingletonsShell.pairStartButtonContent)
                    }
                    onStartFree?.let { go ->
                        androidx.compose.material3.TextButton({ testOpen.value = false; go() }, content = ComposableSingletonsShell.freeStartButtonContent)
                    }
                    androidx.compose.material3.TextButton({ testOpen.value = false }, content = ComposableSingletonsShell.testShopOkLabel)
                }
            },
        )
    }
    // The limits body appears once the load started by opening the dialog has finished; limits are
    // not cleared on close, so reopening shows the last loaded values until the reload ends.
    if (freeOpen.value) {
        AlertDialog(
            onDismissRequest = { freeOpen.value = false },
            icon = ComposableSingletonsShell.freeLimitsIcon,
            title = ComposableSingletonsShell.freeLimitsTitle,
            text = { FreeLimitsDialogText(limits) },
            confirmButton = { FreeChipOkButton(freeOpen) },
        )
    }
}

// Back first closes an open account page, then the "me" page, then returns to the
// home page; on the home page it sends the task to the background.
private fun onShellBack(
    home: String,
    activity: Activity?,
    accountState: MutableState<String?>,
    meState: MutableState<Boolean>,
    pageState: MutableState<String>,
) {
    // Example: with home "home", page "sales", "me" open and account "refer" open, four back
    // presses clear "refer", close "me", return to "home" and then move the task to the
    // background.
    if (accountState.value != null) {
        accountState.value = null
    } else if (meState.value) {
        meState.value = false
    } else if (pageState.value != home) {
        pageState.value = home
    } else {
        activity?.moveTaskToBack(true)
    }
}

// Picks between the "me" page, an account page, or a module page and animates the switch.
@Composable
internal fun ShellBody(
    session: Session, modules: List<AppModule>,
    onPrimary: () -> Unit, onSecondary: (() -> Unit)?, onTertiary: (() -> Unit)?,
    onSelect: (String) -> Unit,
    pageState: MutableState<String>,
    meState: androidx.compose.runtime.MutableState<Boolean>,
    accountState: androidx.compose.runtime.MutableState<String?>,
    quick: Boolean,
    modifier: Modifier,
) {
    val account = accountState.value
    // Account pages win over "me", and "me" wins over modules; the key is prefixed with "account:"
    // so ShellBody can tell an account page from a module id such as "refer".
    val target = when {
        account != null -> "account:$account"
        meState.value -> "me"
        else -> pageState.value
    }
    // Every change of the key string replaces the content; with quick set the switch is a 120ms
    // fade in over a 100ms fade out, and otherwise a 220ms fade in that scales up from 97% over a
    // 180ms fade out.
    AnimatedContent(
        targetState = target,
        modifier = modifier,
        transitionSpec = {
            if (quick) {
                fadeIn(tween(120), initialAlpha = 0f) togetherWith
                    fadeOut(tween(100), targetAlpha = 0f)
            } else {
                (fadeIn(tween(220, easing = Motion.easeOut), initialAlpha = 0f) +
                    scaleIn(
                        tween(220, easing = Motion.easeOut),
                        initialScale = 0.97f,
                    )) togetherWith fadeOut(tween(180, easing = Motion.easeExit), targetAlpha = 0f)
            }
        },
        label = "page",
    ) { id ->
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Each page is composed with LocalInShell set to true, so shared page widgets can tell
            // they are inside this frame.
            CompositionLocalProvider(LocalInShell provides true) {
                when {
                    id == "me" -> MePage(session, onPrimary, onSecondary, onTertiary, onSelect)
                    // An unknown account id, or a module id missing from the list, falls back to
                    // NoModules rather than leaving the area blank. The empty id used when there
                    // are no modules takes the same path.
                    id.startsWith("account:") ->
                        OfficeOwnPages.find(id.removePrefix("account:"))?.page?.invoke(session)
                            ?: NoModules()
                    else -> modules.firstOrNull { it.id == id }?.page?.invoke(session) ?: NoModules()
                }
            }
        }
    }
}

// Shell body shown inside a BoxWithConstraints: a navigation rail on wide screens, and a
// drawer with a bottom bar on narrow ones.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BoxWithConstraintsScope.shellContent(
    modules: List<AppModule>,
    selectedId: MutableState<String>,
    personOpen: MutableState<Boolean>,
    personPage: MutableState<String?>,
    title: String,
    session: Session,
    onMenuClick: () -> Unit,
    onSignOut: () -> Unit,
    onBackClick: (() -> Unit)?,
    onSearch: ((String) -> Unit)?,
    onPair: (() -> Unit)? = null,
    onStartFree: (() -> Unit)? = null,
    screenContent: @Composable (Modifier) -> Unit,
) {
    // At exactly 840dp the wide layout is used; 839dp gets the drawer and the bottom bar.
    if (maxWidth >= 840.dp) {
        // Wide layout — pinned left navigation rail.
        Row(Modifier.fillMaxSize()) {
            // The rail header is only an 8dp spacer; ModuleRailItems fills the rest of the rail.
            NavigationRail(
                header = {
                    Spacer(Modifier.height(8.dp))
                },
                content = {
                    ModuleRailItems(modules, selectedId, personOpen, personPage)
                },
            )
            // In the wide bar onOpenDrawer and onPersonClick are null, so no modules button
            // appears and the avatar opens the built-in person menu.
            Scaffold(
                topBar = {
                    PosTopBar(title, session, onMenuClick, null, null, onSignOut, onBackClick, onSearch, onPair, onStartFree)
                },
                content = { inner ->
                    screenContent(
                        Modifier
                            .padding(inner)
                            .consumeWindowInsets(inner)
                            .fillMaxSize(),
                    )
                },
            )
        }
    } else {
        // Narrow layout — material3 modal drawer + bottom NavigationBar.
        val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
        // Opening and closing the drawer are suspend calls, so click handlers launch them in this
        // scope, which is tied to this composition.
        val scope = rememberCoroutineScope()
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    DrawerSheetContent(modules, selectedId, personOpen, personPage, scope, drawerState)
                }
            },
        ) {
            Scaffold(
                topBar = {
                    TopBarContent(title, session, onMenuClick, scope, drawerState, personOpen, personPage, onSignOut, onBackClick, onSearch, onPair, onStartFree)
                },
                bottomBar = {
                    // Hide the bar while the soft keyboard is open.
                    if (!WindowInsets.isImeVisible) {
                        // The content's inner padding and consumed insets below come from this
                        // bar's height, so hiding it under the keyboard hands that space back to
                        // the page.
                        NavigationBar {
                            // Only the first four modules get a bottom tab.
                            for (module in modules.take(4)) {
                                // A tab shows as selected only while neither "me" nor an account
                                // page stands over the modules; tapping it clears both so the
                                // module becomes visible.
                                NavigationBarItem(
                                    selected = !personOpen.value && personPage.value == null &&
                                        module.id == selectedId.value,
                                    onClick = {
                                        selectedId.value = module.id
                                        personOpen.value = false
                                        personPage.value = null
                                    },
                                    icon = {
                                        Icon(AppModules.iconOf(module.id), contentDescription = null)
                                    },
                                    label = {
                                        Text(module.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    },
                                )
                            }
                            // The person tab is selected for "me" and for any account page. Its
                            // label is the first word of the name, for example "Ada" from "Ada
                            // Lovelace", or the whole name when there is no space.
                            NavigationBarItem(
                                selected = personOpen.value || personPage.value != null,
                                onClick = {
                                    personOpen.value = true
                                    personPage.value = null
                                },
                                icon = {
                                    Avatar(session.person.name, 26)
                                },
                                modifier = Modifier.testTag("PersonTab"),
                                label = {
                                    Text(session.person.name.substringBefore(' '), maxLines = 1)
                                },
                            )
                        }
                    }
                },
                content = { inner ->
                    screenContent(
                        Modifier
                            .padding(inner)
                            .consumeWindowInsets(inner)
                            .fillMaxSize(),
                    )
                },
            )
        }
    }
}

/**
 * Drawer sheet content: a header with the app mark and name over a scrollable list of every
 * module, with the same selection rule as the bottom tabs. A click selects the module, clears "me"
 * and the account page, and closes the drawer in a coroutine.
 */
@Composable
private fun ColumnScope.DrawerSheetContent(
    modules: List<AppModule>,
    selected: MutableState<String>,
    drawerOpen: MutableState<Boolean>,
    pending: MutableState<String?>,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_mark),
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(Words.t("nav_name"), style = MaterialTheme.typography.titleMedium)
    }
    HorizontalDivider()
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(vertical = 8.dp)
    ) {
        modules.forEach { module ->
            NavigationDrawerItem(
                label = { Text(module.name) },
                selected = !drawerOpen.value && pending.value == null && module.id == selected.value,
                onClick = {
                    selected.value = module.id
                    drawerOpen.value = false
                    pending.value = null
                    scope.launch { drawerState.close() }
                },
                icon = { Icon(AppModules.iconOf(module.id), contentDescription = null) },
                modifier = Modifier.padding(horizontal = 12.dp)
            )
        }
    }
}

/**
 * Adapts the narrow layout's arguments to PosTopBar. Its parameter names do not match their use:
 * shellContent passes its sign-out handler as onRefresh, its back handler as onLogout and its
 * account-page setter as onLanguage, and these go on to onSignOut, onBack and onAccount. The
 * avatar click opens "me" by setting drawerOpen, which holds the shell's "me" flag, and clears the
 * account page.
 */
@Composable
private fun TopBarContent(
    title: String,
    session: Session,
    onMenu: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    drawerOpen: MutableState<Boolean>,
    pending: MutableState<String?>,
    onRefresh: () -> Unit,
    onLogout: (() -> Unit)?,
    onLanguage: ((String) -> Unit)?,
    onPair: (() -> Unit)?,
    onStartFree: (() -> Unit)?,
) {
    com.obrevik.posv3.ui.PosTopBar(
        title = title,
        session = session,
        onMenu = onMenu,
        onOpenDrawer = { scope.launch { drawerState.open() } },
        onPersonClick = {
            drawerOpen.value = true
            pending.value = null
        },
        onSignOut = onRefresh,
        onBack = onLogout,
        onAccount = onLanguage,
        onPair = onPair,
        onStartFree = onStartFree,
    )
}

/** Referrals are allowed on every edition except "free". */
fun mayRefer(session: Session): Boolean {
    // Compares the edition string exactly, so any other value, including an empty one, allows
    // referrals.
    return session.info.edition != "free"
}

/** Landing module id: "home" if present, else "sales", else the first module; null when there are none. */
fun landingOf(modules: List<AppModule>): String? {
    // Examples: ["sales", "home"] gives "home", ["stock", "sales"] gives "sales", ["stock"] gives
    // "stock", and an empty list gives null, which Shell turns into an empty page id.
    return modules.firstOrNull { it.id == "home" }?.id
        ?: modules.firstOrNull { it.id == "sales" }?.id
        ?: modules.firstOrNull()?.id
}

/**
 * Accessors for the top bar's state holders; a read through them during composition still
 * subscribes the caller, because snapshot reads are tracked however deep the call.
 */
private fun readSubtitle(state: MutableState<String>): String = state.value

private fun readTitle(state: MutableState<String>): String = state.value

private fun readFlagA(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagA(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagC(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagC(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagB(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLimits(state: MutableState<Limits>): Limits = state.value

@Composable
fun posTopBarIconSlot(onClick: (() -> Unit)?) {
    if (onClick != null) {
        IconButton(onClick = onClick) {
            ComposableSingletonsShell.modulesMenuIcon()
        }
    }
}

@Composable
fun posTopBarTitleColumn(
    title: String,
    titleState: MutableState<String>,
    subtitleState: MutableState<String>,
) {
    // The first line is the page title; the second joins the shop-name state and the clock state
    // with a middle dot, both cut to one line with an ellipsis.
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        androidx.compose.material3.Text(
            text = title,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
        androidx.compose.material3.Text(
            text = readTitle(titleState) + " · " + readSubtitle(subtitleState),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun RowScope.posTopBarActions(
    session: Session,
    onMenuClick: (() -> Unit)?,
    titleState: MutableState<String>,
    flagAState: MutableState<Boolean>,
    flagBState: MutableState<Boolean>,
    onPersonClick: (() -> Unit)?,
    menuState: MutableState<Boolean>,
    onFreeClick: (() -> Unit)?,
    onTestClick: (() -> Unit)?,
    onSearch: ((String) -> Unit)?,
    onSwitch: (() -> Unit)?
) {
    // Only one badge or chip is shown: the sync badge when a sync service exists, else the
    // test-shop chip, else the free-edition chip, else none.
    val service = session.sync
    if (service != null) {
        // The last argument only tells the badge whether a menu handler was given; the handler
        // itself is not passed.
        SyncBadgeButton(service, readTitle(titleState), onMenuClick != null)
    } else if (session.device.testShop) {
        AssistChip(
            onClick = { writeFlagA(flagAState, true) },
            leadingIcon = ComposableSingletonsShell.testShopChipIcon,
            label = ComposableSingletonsShell.testShopChipLabel,
        )
    } else if (session.device.free) {
        AssistChip(
            onClick = { writeFlagB(flagBState, true) },
            leadingIcon = ComposableSingletonsShell.freeEditionChipIcon,
            label = ComposableSingletonsShell.freeEditionChipLabel,
            modifier = Modifier.testTag("FreeChip"),
        )
    }
    Spacer(Modifier.width(8.dp))
    Box {
        // Without a person handler the avatar opens the built-in person menu.
        IconButton(onClick = onPersonClick ?: { writeFlagC(menuState, true) }, modifier = Modifier.testTag("PersonMenu")) {
            Avatar(session.person.name, 32)
        }
        androidx.compose.material3.DropdownMenu(
            expanded = readFlagC(menuState),
            onDismissRequest = { writeFlagC(menuState, false) }
        ) {
            // Missing navigation or sign-out handlers become no-ops, so those menu entries still
            // appear but do nothing beyond closing the menu.
            posTopBarMenuItems(session, onFreeClick, onTestClick, onSearch ?: {}, onSwitch ?: {}, menuState)
        }
    }
}

/**
 * Builds the person dropdown: the name as a header, then entries for the free offer, pairing and
 * referrals when they apply, the update entry, and sign out last.
 */
@Composable
private fun ColumnScope.posTopBarMenuItems(
    session: Session,
    onPairing: (() -> Unit)?,
    onPairStart: (() -> Unit)?,
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // Each entry closes the menu before running its action.
    @Composable fun MenuItem(
        text: @Composable () -> Unit,
        onClick: () -> Unit,
        leading: (@Composable () -> Unit)?,
        testTag: String? = null,
    ) {
        DropdownMenuItem(
            text = text,
            onClick = { menuOpen.value = false; onClick() },
            leadingIcon = leading,
            modifier = if (testTag == null) Modifier else Modifier.testTag(testTag),
        )
    }
    Text(
        session.person.name,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
    HorizontalDivider()
    // This slot holds the free-start handler, so the entry appears only on shops where PosTopBar
    // was given one.
    onPairing?.let {
        MenuItem(
            { Text(Words.t("free_offer_menu")) }, it,
            { Icon(Icons.Default.Tune, null) }, testTag = "FreeStartOffer",
        )
    }
    onPairStart?.let {
        MenuItem(
            { Text(Words.t("pair_start")) }, it,
            { Icon(Icons.Default.Devices, null) }, testTag = "PairStart"
        )
    }
    // The referral entry opens the account page "refer" through the navigation handler, which in
    // the shell sets the account page state.
    if (mayRefer(session)) {
        MenuItem(
            { Text(Words.t("tab_referrals")) },
            { onNavigate("refer") },
            { Icon(Icons.Default.Share, null) }, testTag = "ReferMenu",
        )
    }
    // The update entry gets a callback that closes the menu.
    AppUpdates.MenuItem { menuOpen.value = false }
    MenuItem(
        { Text(Words.t("sign_out")) }, onLogout, { Icon(Icons.AutoMirrored.Filled.Logout, null) }
    )
}

@Composable
private fun FreeLimitsDialogText(limitsState: MutableState<Limits?>) {
    // Read once per composition; when the load stores the limits, this recomposes from the welcome
    // text to the full body.
    val limits = limitsState.value
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
    ) {
        // The column scrolls so long limit lists stay reachable inside the dialog.
        if (limits != null) FreeLimitsBody(limits) else Text(Words.t("free_welcome_device"))
    }
}

@Composable
private fun FreeChipOkButton(freeChipOpen: MutableState<Boolean>) {
    // Only clears the free dialog's flag; the loaded limits stay in place.
    TextButton(
        onClick = { freeChipOpen.value = false },
        modifier = Modifier.testTag("FreeChipOk"),
    ) {
        Text(Words.t("ok"))
    }
}

@Composable
private fun DialogCloseButton(dialogOpen: MutableState<Boolean>) {
    // Closes whatever dialog owns the given flag.
    TextButton(onClick = { dialogOpen.value = false }) {
        Text(Words.t("close"))
    }
}

@Composable
private fun MePage(
    session: Session,
    onSignOut: () -> Unit,
    onPair: (() -> Unit)?,
    onStartFree: (() -> Unit)? = null,
    onAccount: (String) -> Unit = {},
) {
    // Column order on the page: avatar, name, signed-in-as line, sign out, then the optional free
    // start, referral and pairing buttons, then the update line.
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        Avatar(session.person.name, size = 88)
        Spacer(Modifier.height(12.dp))
        Text(session.person.name, style = MaterialTheme.typography.headlineSmall)
        Text(Words.t("nav_signed_in_as", session.info.name),
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        // Signing out here calls the shell's onDone, the same exit as a sign-in that ended
        // elsewhere.
        FilledTonalButton(onSignOut) { Text(Words.t("nav_signout")) }
        onStartFree?.let { go ->
            Spacer(Modifier.height(8.dp))
            TextButton(go, Modifier.testTag("FreeStartOffer")) { Text(Words.t("tile_start_free")) }
        }
        // Entry to the referral screen, shown only when the session may refer.
        if (mayRefer(session)) {
            Spacer(Modifier.height(8.dp))
            // Opens the "refer" account page through onAccount instead of leaving the shell.
            TextButton({ onAccount("refer") }, Modifier.testTag("ReferMenu")) {
                Text(Words.t("menu_refer"))
            }
        }
        onPair?.let {
            Spacer(Modifier.height(8.dp))
            TextButton(it, Modifier.testTag("PairStart")) { Text(Words.t("pair_open_settings")) }
        }
        Spacer(Modifier.height(16.dp))
        AppUpdates.MeLine()
    }
}

@Composable
private fun NoModules() {
    // Shown for an empty module list and for any page id that finds no page.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            Words.t("modules_none"),
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

// Scrollable column of navigation-rail items, one per app module. An item is shown
// as selected only while the menu is closed and no module is pending; clicking it
// selects the module, closes the menu and clears the pending module.
@Composable
private fun ColumnScope.ModuleRailItems(
    modules: List<AppModule>,
    selectedId: MutableState<String>,
    menuOpen: MutableState<Boolean>,
    pendingId: MutableState<String?>,
) {
    // weight(1f) gives the list the rail's remaining height below the header, which lets
    // verticalScroll scroll when the modules do not fit.
    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        modules.forEach { module ->
            NavigationRailItem(
                selected = !menuOpen.value && (pendingId.value == null) && (module.id == selectedId.value),
                onClick = remember(selectedId, module, menuOpen, pendingId) {
                    {
                        // The module is selected and both "me" and the account page are cleared,
                        // so ShellBody switches straight to that module.
                        selectedId.value = module.id
                        menuOpen.value = false
                        pendingId.value = null
                    }
                },
                icon = { Icon(AppModules.iconOf(module.id), contentDescription = null) },
                label = { Text(module.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            )
        }
    }
}
