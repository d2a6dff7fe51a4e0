package com.obrevik.posv3.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.MenuModule
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.activitylog.ActivityLogPage
import com.obrevik.posv3.ui.activitylog.ActivityLogTile
import com.obrevik.posv3.ui.activitylog.activityLogName
import com.obrevik.posv3.ui.activitylog.mayOpenActivityLog
import com.obrevik.posv3.ui.common.TextButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.LaunchedEffect

/**
 * Everything the clerk is allowed, tiled.
 *
 *  - The loaded menu and the session's own menu supply the candidates;
 *    the module's policy (`AppModules.inOffice`) decides whether each one
 *    gets a tile in Office at all.
 *  - Free edition: show only tiles with a real module behind them.
 *  - An opened module or page renders in place, with its own back row.
 */
@Composable
fun OfficePage(session: Session) {
    // The menu fetch, held separately from the page. A failure surfaces as a
    // message instead of leaving the page on a spinner.
    // Keyed on the session so a re-login or shop switch refetches fresh.
    var menu by remember(session) { mutableStateOf<List<MenuModule>?>(null) }
    var tiles by remember(session) { mutableStateOf<List<String>>(emptyList()) }
    var problem by remember(session) { mutableStateOf<Problem?>(null) }
    // The open module or page: open navigates here, back clears it.
    // rememberSaveable so an open page survives rotation/process death.
    var openPage by rememberSaveable(session) { mutableStateOf<String?>(null) }
    // This stays false until the effect has checked, so the activity log tile appears only after
    // that check.
    var activityLog by remember(session) { mutableStateOf(false) }

    LaunchedEffect(session) {
        // Menu and grants load on the IO pool; any failure becomes a problem.
        try {
            // Tiles are set before menu because a non-null menu is what ends the spinner.
            val (nextMenu, grants) = withContext(Dispatchers.IO) { loadOfficeMenu(session) }
            tiles = grants
            menu = nextMenu
        } catch (e: Throwable) { problem = problemOf(e) }
        // This runs whether or not the load failed, and it stays on the effect's own context
        // rather than the IO pool.
        activityLog = mayOpenActivityLog(session)
    }

    // Remembered without a key, so the lookup is built once per composition.
    val modulesById = remember { AppModules.all.associateBy { it.id } }
    val ownById = remember { OfficeOwnPages.all.associateBy { it.id } }
    // Granted ids with no matching own page are dropped, and the order follows the grants.
    val ownTiles = tiles.mapNotNull { ownById[it] }
    // The loaded menu comes first, so on a duplicate moduleId distinctBy keeps its entry over the
    // session's. The session's entries join only once a menu has loaded, which keeps the grid from
    // showing them during the spinner. The sort by `sort` runs after the duplicates are removed.
    val pairs = (menu.orEmpty().filter { AppModules.inOffice(it.moduleId, true) } +
        if (menu == null) emptyList<MenuModule>()
        else session.menu.filter {
            AppModules.inOffice(it.moduleId, false)
        }).distinctBy { it.moduleId }
        .sortedBy { it.sort }
        // Never build a tile for the Office itself.
        .filterNot { it.moduleId == "office" }
        .map { modulesById[it.moduleId] to it }
        .filterNot { (module, _) -> module == null && session.device.free }

    val server = session.device.server
    val link = server?.link ?: ""
    // Reduced motion swaps the fade-and-scale for a short plain fade.
    val reduce = rememberReduceMotion()

    // Inside a page the phone's back closes the page and returns to the grid.
    if (openPage != null) {
        // Registered only while a page is open, so on the grid itself back goes to whatever
        // handles it further out.
        BackHandler { openPage = null }
    }

    AnimatedContent(
        targetState = openPage,
        // Fill the tab so an opened page isn't sized to its own content.
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            if (reduce) {
                // The reduced-motion fade is shorter and has no scale, so the swap stays quick.
                fadeIn(tween(120)) togetherWith fadeOut(tween(100))
            } else {
                (fadeIn(tween(220, easing = Motion.easeOut)) +
                    scaleIn(tween(220, easing = Motion.easeOut), initialScale = 0.97f)) togetherWith
                    fadeOut(tween(180, easing = Motion.easeExit))
            }
        },
        label = "office",
    ) { id ->
    val openModule = id?.let { modulesById[it] }
    // A module id wins over an own page that has the same id.
    val openOwn = if (openModule == null) id?.let { ownById[it] } else null
    if (openOwn != null) {
        // One of our own pages, rendered in place under a back row.
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton({ openPage = null }, Modifier.testTag("OfficeBack"), content = backToOfficeContent)
                Text("\u00B7 " + openOwn.name, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleMedium)
            }
            Box(Modifier.weight(1f).fillMaxWidth()) { openOwn.page(session) }
        }
    } else if (openModule == null && id != "activity_log") Grid(
        menu,
        problem,
        pairs,
        link,
        activityLog,
        ownTiles,
    ) { openPage = it } else {
        // With no module open, the only id left here is "activity_log", which takes its own name.
        val name = openModule?.name ?: activityLogName()
        Column(Modifier.fillMaxSize()) {
            // A back row: one tap returns to the grid, and the trail shows
            // which page is open.
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton({ openPage = null }, Modifier.testTag("OfficeBack"), content = backToOfficeAltContent)
                Text(
                    "\u00B7 $name",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                if (openModule != null) openModule.page(session) else ActivityLogPage(session)
            }
        }
    }
    }
}

@Composable
private fun Grid(
    menu: List<MenuModule>?,
    problem: Problem?,
    modules: List<Pair<AppModule?, MenuModule>>,
    link: String,
    activityLog: Boolean,
    own: List<OfficeOwnPage>,
    onOpen: (String) -> Unit,
) {
    val context = LocalContext.current
    // Problem is checked before the null menu because a failed load leaves the menu null, and the
    // order stops a failure from showing as an endless spinner.
    when {
        problem != null -> Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(problem.text, color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleMedium)
            Text(problem.fix, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // The fetch is still in flight.
        menu == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }

        // The empty message shows only when there are no modules, no own pages and no activity
        // log. Any one of these still gets the grid.
        modules.isEmpty() && own.isEmpty() && !activityLog -> Box(
            Modifier.fillMaxSize().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                Words.t("office_empty"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        else -> LazyVerticalGrid(
            columns = GridCells.Adaptive(260.dp),
            modifier = Modifier.fillMaxSize().testTag("OfficeGrid"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Grid keys must be unique, and the distinctBy on moduleId guarantees this for module
            // tiles. Own pages take an "own_" prefix so an equal id cannot clash with a module
            // key.
            itemsIndexed(modules, key = { _, pair -> pair.second.moduleId }) { index, (module, entry) ->
                // The entrance fade is staggered by position, capped at the
                // tenth tile so a large board doesn't cascade for long.
                OfficeTile(this, module, entry, link, context, Modifier.animateItem(
                    fadeInSpec = tween(220, delayMillis = index.coerceAtMost(10) * 30,
                        easing = Motion.easeOut)), onOpen = { onOpen(entry.moduleId) })
            }
            // The activity log tile's stagger position follows the module tiles. Own tiles then
            // count past both, so their fade continues the same cascade.
            if (activityLog) item(key = "activity_log") {
                ActivityLogTile(modules.size) { onOpen("activity_log") }
            }
            // Our own tiles, after the modules and the activity log; opening
            // navigates in-app to the page.
            itemsIndexed(own, key = { _, p -> "own_" + p.id }) { index, page ->
                OwnTile(this, page, modules.size + index + if (activityLog) 1 else 0) { onOpen(page.id) }
            }
        }
    }
}

// One of our own pages as a tile: icon, name and an optional description.
@Composable
private fun OwnTile(scope: LazyGridItemScope, page: OfficeOwnPage, index: Int, onOpen: () -> Unit) {
    // Remembered so the card and pressScale observe the same presses across recompositions.
    val src = remember { MutableInteractionSource() }
    Card(onOpen, with(scope) {
        // Delay is position times 30 ms, capped at ten, so tile 3 waits 90 ms and tile 15 waits
        // 300 ms like tile 10.
        Modifier.fillMaxWidth().pressScale(src).testTag("Office_${page.id}")
            .animateItem(fadeInSpec = tween(220, delayMillis = index.coerceAtMost(10) * 30, easing = Motion.easeOut))
    },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        interactionSource = src) {
        Row(Modifier.padding(16.dp).heightIn(min = 60.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(Modifier.size(48.dp), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.secondaryContainer) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(page.icon, null, tint = MaterialTheme.colorScheme.onSecondaryContainer)
                }
            }
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f)) {
                Text(page.name, style = MaterialTheme.typography.titleMedium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A description shows only when its key exists. A blank one also drops the spacer,
                // so single-line tiles keep a tight layout.
                val desc = if (Words.has(page.descKey)) Words.line(page.descKey) else ""
                if (desc.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
