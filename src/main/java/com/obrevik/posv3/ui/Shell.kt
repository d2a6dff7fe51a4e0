package com.obrevik.posv3.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.SignInEnded

/**
 * Root frame for a signed-in session. It owns module routing, back navigation, the sync loop and
 * the offline pre-pairing stepper. Onboarding uses onPair and onStartFree, and leaving either null
 * hides the matching action.
 */
@Composable
fun Shell(
    session: Session,
    onPair: (() -> Unit)? = null,
    runSync: Boolean = true,
    onStartFree: (() -> Unit)? = null,
    onSignOut: () -> Unit,
) {
    // Module list and landing are rebuilt only when the session changes, so the landing stays
    // stable across recompositions.
    val modules = remember(session) { AppModules.forSession(session) }
    val landing = remember(modules) { landingOf(modules) }
    // Which module is showing (Account = ACCOUNT prefix). rememberSaveable so it survives rotation.
    var moduleId by rememberSaveable(session) { mutableStateOf(landing) }
    // The person page is a pushed screen within the Account module, not a module of its own.
    var personOpen by rememberSaveable(session) { mutableStateOf(false) }
    // An office's own page pushed over Account — a push like the person page; back pops to
    // Account. Null = not open.
    var pagePushed by rememberSaveable(session) { mutableStateOf<String?>(null) }
    // The user's reduce-motion choice, routed into the module content.
    val reduceMotion = rememberReduceMotion()

    // Null when the context is not an Activity. Back at the landing then does nothing.
    val exitActivity = LocalContext.current as? Activity

    // Sign-in ended: sign out.
    LaunchedEffect(session) { SignInEnded.happened.collect { onSignOut() } }

    // Run one sync pass once the session is usable, and again whenever the shown module changes.
    val sync = session.sync
    // Keyed on moduleId, so every module switch restarts this effect and kicks one more pass. A
    // null sync skips it.
    LaunchedEffect(session, moduleId) { session.sync?.kick() }

    // Liveness tick: only while in the foreground (repeatOnLifecycle cancels below STARTED).
    val owner = LocalLifecycleOwner.current
    // With runSync false or no sync, no loop runs. If sync turns null later, this effect leaves
    // composition and its loop is cancelled.
    if (sync != null && runSync) {
        LaunchedEffect(sync, owner) {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                shellSyncLoop(sync)
            }
        }
    }

    // Back = up exactly one level: an open page pops to Account, the person page closes, any
    // other module pops to the position's landing module; at the landing the task moves to the
    // back instead of finishing.
    BackHandler {
        // Order matters: the pushed page is topmost, then the person page, then the module.
        // Checking them in another order would skip a level.
        when {
            pagePushed != null -> pagePushed = null
            personOpen -> personOpen = false
            moduleId != landing -> moduleId = landing
            else -> exitActivity?.moveTaskToBack(true)
        }
    }

    // The persistent header names what you're working in: an office's own page names itself,
    // the person page names the person, otherwise the module (or the shop).
    val headerName = pagePushed?.let { OfficeOwnPages.find(it)?.name } ?: if (personOpen) session.person.name
        else modules.firstOrNull { it.id == moduleId }?.name ?: session.info.name

    // Opens an office's own page over the current module.
    val openPage: (String) -> Unit = { id -> pagePushed = id }
    // Picks a tab while a pushed page or the closed office shows: the picked module shows instead.
    val pickTab: (String) -> Unit = { id -> moduleId = id; personOpen = false; pagePushed = null }

    // The shown module's content, or the person page when it is open.
    val moduleContent: @Composable (Modifier) -> Unit = { mid ->
        if (personOpen) {
            // The trailing lambda is the person page's own close action.
            PersonPage(profile = session.person, shopName = session.info.name, modifier = mid) { personOpen = false }
        } else {
            // Fades between modules; the Account module gets the user's reduce-motion choice.
            AnimatedContent(
                targetState = moduleId,
                contentKey = { it },
                modifier = mid,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
            ) { id ->
                when {
                    // The Account module must be enabled for this position's office profile;
                    // otherwise fall back to the position's landing module.
                    id == ACCOUNT && !FullAccountModule().enabledIn(session).enabled ->
                        modules.firstOrNull { it.id == landingOf(modules) }?.Content(mid, { onSignOut() }, openPage)
                    // Only this branch receives reduceMotion.
                    id == ACCOUNT -> AccountModule(session, reduceMotion = reduceMotion).Content(mid, { onSignOut() }, openPage)
                    else -> modules.firstOrNull { it.id == id }?.Content(mid, { onSignOut() }, openPage) ?: ComingSoon(mid)
                }
            }
        }
    }

    // One centered frame holds the header, the content and the tab bar. The offline shop before
    // pairing is a linear stepper, not a module hub, so its frame is shrink-wrapped to its own width.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The offline width is capped at the available width, so a wide stepper never overflows a
        // narrow screen.
        val frameMax = if (offlineShopActive(session, onStartFree, maxWidth.value)) {
            offlineShopMaxWidthDp(session, onStartFree).coerceAtMost(maxWidth.value)
        } else {
            shellFrameMaxWidth(maxWidth.value)
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(Modifier.widthIn(max = frameMax.dp).fillMaxSize()) {
                Surface(
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    tonalElevation = 3.dp,
                    shadowElevation = 1.dp,
                ) {
                    // statusBarsPadding: this header sits under the status bar.
                    Box(Modifier.fillMaxWidth().statusBarsPadding(), contentAlignment = Alignment.CenterStart) {
                        Text(
                            headerName,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        )
                    }
                }

                // weight(1f) gives the content whatever height is left between the header and the
                // tab bar.
                val mid = Modifier.weight(1f).fillMaxWidth()
                // Offline shop before pairing: the category picker and a free start, with no app chrome.
                val offline = session.offline
                // All three must hold. With onStartFree null, an unpaired offline shop falls
                // through to the normal module hub.
                if (offline != null && !offline.paired && onStartFree != null) {
                    // A null or blank business name shows as "My Shop".
                    val business = offline.businessName?.takeIf { it.isNotBlank() } ?: "My Shop"
                    // Without onPair, picking a category is a no-op, and the preset is not
                    // applied.
                    val apply: (String, String) -> Unit =
                        if (onPair != null) { preset, line -> offline.apply(preset, line); onPair() }
                        else { _, _ -> }
                    Column(mid) {
                        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            CategoryPickerPage(businessName = business, onApply = apply)
                        }
                        OutlinedButton(
                            onClick = onStartFree,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                            shape = RoundedCornerShape(16.dp),
                        ) { Text("Start free") }
                    }
                    // Leaves the frame early, so neither module content nor the tab bar is drawn.
                    return@Box
                }

                // A pushed page replaces the module content but keeps the tab bar below.
                // Back pops it via the BackHandler above.
                val page = pagePushed?.let { id -> OfficeOwnPages.find(id)?.let { it to id } }
                // An id that OfficeOwnPages does not know gives no page, and the normal module
                // content shows instead.
                if (page != null) {
                    page.first.Content(session, mid) { pagePushed = null }
                    ShellTabBar(modules, moduleId, onPick = pickTab)
                    return@Box
                }
                // A closed office keeps at most its status route.
                val offState = session.officeState
                // Off and Disabled both show only the status module, whatever moduleId holds.
                if (offState is OfficeState.Off || offState is OfficeState.Disabled) {
                    StatusModule(session, pages = OfficeOwnPages.ALL).Content(mid, { onSignOut() }, openPage)
                    ShellTabBar(modules, moduleId, onPick = pickTab)
                    return@Box
                }
                moduleContent(mid)
                // Picking a tab also clears the person page and any pushed page, so the picked
                // module is what shows.
                ShellTabBar(modules, moduleId, onPick = { id ->
                    if (id == ACCOUNT) { moduleId = ACCOUNT; personOpen = false; pagePushed = null }
                    else { moduleId = id; personOpen = false; pagePushed = null }
                })
            }
        }
    }
}

/** The module to open first for this session. */
fun landingOf(modules: List<AppModule>): String = modules.firstOrNull()?.id ?: Pos.id

/** Prefix that routes to the Account module. */
private const val ACCOUNT = "account:"
