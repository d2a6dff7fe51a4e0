package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.PageMessage
import com.obrevik.pos.core.TilesState
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.rememberReduceMotion

private const val TILES_A_PAGE = 24

/** Resolves a page message to its localized text. */
private fun said(m: PageMessage): String = ModuleWords.l(m.key, m.args)

/** Builds a test tag from a prefix and a value, with spaces replaced by underscores. */
fun tagOf(prefix: String, value: String): String = prefix + value.replace(' ', '_')

/**
 * Shows either the search result line or the tab chips above a body picked from the tiles state.
 * The body cross-fades only when its kind changes.
 */
@Composable
fun TilesPanel(model: RegisterModel,
               tablet: Boolean,
               modifier: Modifier = Modifier) {
    val tiles = model.tiles
    val page = tiles.page
    val reduceMotion = rememberReduceMotion()
    val grid = rememberLazyGridState()
    // Scroll back to the top whenever the tiles are redrawn.
    LaunchedEffect(tiles.drawnTick) {
        // A tick of zero is skipped, so nothing scrolls before the first draw.
        if (tiles.drawnTick > 0) {
            grid.scrollToItem(0)
        }
    }
    Column(modifier.testTag("RegisterTiles")) {
        val found = page?.found
        val tabs = page?.tabs ?: emptyList()
        // A search result replaces the tab chips; while loading, the tabs show instead.
        if (found != null && !tiles.skeleton) {
            FoundLine(said(found), model::clearTilesSearch)
        } else if (tabs.isNotEmpty()) {
            TabChips(tabs, tiles.tab) { tiles.openTab(it) }
        }
        val note = page?.note
        // The note only goes with the tab chips, never with a search result or the skeleton.
        if (note != null && found == null && tabs.isNotEmpty() && !tiles.skeleton) {
            Row(Modifier.padding(start = 4.dp, top = 2.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // No description, since the note text beside it carries the meaning.
                Icon(Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(6.dp))
                Text(said(note),
                    modifier = Modifier.testTag("TilesNote"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        // Order matters: skeleton wins over failed, and failed wins over the page state, so a
        // stale page is never shown after a failure. A missing page also shows the skeleton.
        val body = when {
            tiles.skeleton -> Body.SKELETON
            tiles.failed -> Body.FAILED
            page == null -> Body.SKELETON
            page.state == TilesState.NO_ITEMS -> Body.NO_ITEMS
            page.state == TilesState.NO_MATCH -> Body.NO_MATCH
            page.state == TilesState.EMPTY_TAB -> Body.EMPTY_TAB
            else -> Body.TILES
        }
        // Keyed by the body kind, so changes to the tiles within the TILES body do not re-run the
        // transition.
        AnimatedContent(body,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = {
                if (reduceMotion) {
                    // With reduced motion, only a short fade is used, with no scale.
                    fadeIn(Motion.enter(120)).togetherWith(fadeOut(Motion.exit(100)))
                } else {
                    (fadeIn(Motion.enter(220)) + scaleIn(Motion.enter(220), 0.97f))
                        .togetherWith(fadeOut(Motion.exit(180)))
                }
            },
            label = "tiles") { shown ->
            TilesBody(shown, tablet, reduceMotion, model, grid, tiles, page)
        }
    }
}
