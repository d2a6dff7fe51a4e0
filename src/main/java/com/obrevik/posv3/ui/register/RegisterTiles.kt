package com.obrevik.posv3.ui.register

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.obrevik.pos.core.Tile
import com.obrevik.pos.core.TileKind
import com.obrevik.pos.core.TilesPage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The Register's tile board — the grid of items and services the cashier taps to
 * ring a sale.
 *
 * It owns the tab, search, paging, load states, and the rules about when a tab
 * reload is needed.
 */
class RegisterTiles(
    private val scope: CoroutineScope,
    /** The live service, read at the moment of use. */
    private val service: () -> RegisterService?,
    /** Called with a failure that means access was refused or sign-in ended. */
    internal val refused: (Throwable) -> Unit,
) {
    // True while the Tiles layout is showing. Starts false.
    var on by mutableStateOf(false); private set
    var page by mutableStateOf<TilesPage?>(null); private set
    val tiles = mutableStateListOf<Tile>()

    /** Held quantity per item id. */
    val held = mutableStateMapOf<Long, String>()

    var tab by mutableStateOf(""); private set
    var loading by mutableStateOf(false); private set

    /** True once a page-one load has run past [SKELETON_AFTER]. */
    private var slow by mutableStateOf(false)

    var loadingMore by mutableStateOf(false); private set
    var failed by mutableStateOf(false); private set
    var moreFailed by mutableStateOf(false); private set

    /**
     * Bumped on every page-one draw. An appended "load more" page does not bump it.
     */
    var drawnTick by mutableIntStateOf(0); private set

    /**
     * The tab of the last drawn page that was not a search result. Not the same
     * as `tab`.
     */
    private var lastTab = ""

    /**
     * Load sequence number. Only the latest load is allowed to paint.
     */
    private var loads = 0

    /** The pending typed search, cancelled the moment the query changes. */
    private var typing: Job? = null
    private var next = 0

    /** What was last asked for — the retry replays it exactly. */
    private var asked = Triple("", "", 1)

    /** The branch the board was last loaded for. */
    private var branch: Long? = null

    var search = ""; private set

    /**
     * True while loading with no page yet, after a failure, or once the load
     * has run past [SKELETON_AFTER].
     */
    val skeleton: Boolean get() = loading && (page == null || failed || slow)

    /**
     * Applies the Tiles setting and the branch. Turning tiles on loads the last
     * tab with the typed search; turning them off cancels typing and disowns any
     * load in flight. A branch change while tiles are on reloads the current tab
     * and search from page one.
     */
    internal fun apply(tilesOn: Boolean, at: Long, typed: String) {
        if (tilesOn != on) {
            on = tilesOn
            if (tilesOn) {
                branch = at
                // The trimmed typed text is used so surrounding spaces never start a search.
                load(lastTab, typed.trim(), 1)
            } else {
                typing?.cancel()
                // Bumping the sequence disowns a load in flight, so a result arriving after tiles
                // turn off never paints.
                loads++
                loading = false
                loadingMore = false
            }
            return
        }
        if (!on) return

        if (at != branch) {
            branch = at
            // Only a changed branch reloads; the same branch keeps the current board.
            load(tab, search, 1)
        }
    }

    internal fun load(tab: String, search: String, page: Int) {
        // Without a service nothing is loaded and the retry target stays unchanged.
        val s = service() ?: return
        if (!on) return
        // Every load takes a fresh number, so any older load still in flight sees id != loads and
        // drops its result or failure.
        val id = ++loads
        asked = Triple(tab, search, page)

        if (page > 1) {
            loadingMore = true
            moreFailed = false
        } else {
            loading = true
            slow = false
            // A page-one load supersedes any "load more" in flight, which is also disowned by the
            // new sequence number.
            loadingMore = false
            // Only a load without a search moves the tab.
            if (search.isEmpty() && tab.isNotEmpty()) this.tab = tab

            scope.launch {
                delay(SKELETON_AFTER)
                // The skeleton flag is set only if this is still the latest load and it has not
                // finished within SKELETON_AFTER.
                if (id == loads && loading) slow = true
            }
        }

        scope.launch {
            val result = try {
                s.tiles(tab, search, page)
            } catch (c: CancellationException) {
                // Cancellation is rethrown so a cancelled scope is not reported as a load failure.
                throw c
            } catch (e: Throwable) {
                // A stale failure must not paint over a newer load's work.
                if (id != loads) return@launch
                loading = false
                loadingMore = false
                slow = false

                val kind = RegisterProblems.of(e).kind
                val silent = kind == ProblemKind.NO_ACCESS || kind == ProblemKind.SIGN_IN_ENDED
                // Refused access or ended sign-in goes to refused instead of showing a failed
                // state; other failures mark the page or the appended page as failed.
                if (silent) refused(e) else if (page > 1) moreFailed = true else failed = true
                return@launch
            }
            if (id != loads) return@launch
            loading = false
            loadingMore = false
            slow = false
            draw(result, append = page > 1)
        }
    }

    internal fun draw(p: TilesPage, append: Boolean) {
        failed = false
        moreFailed = false
        val current = page
        if (append && current != null) {
            // Appended tiles are deduplicated by value: if the board holds a, b and the next page
            // returns b, c, only c is added.
            val seen = tiles.map { it.value }.toHashSet()
            val fresh = p.tiles.filter { it.value !in seen }
            tiles.addAll(fresh)
            // An appended page keeps the first page's tab and search; only more and nextPage come
            // from the new page.
            page = current.copy(more = p.more, nextPage = p.nextPage)
        } else {
            tab = p.tab
            search = p.search
            // Remember the tab only for a real tab — never for a search result.
            if (p.search.isEmpty()) lastTab = p.tab

            tiles.clear()
            tiles.addAll(p.tiles)
            page = p
            drawnTick++
        }
        next = p.nextPage.toInt()
        // Update the held quantities of the item tiles on this page.
        for (tile in p.tiles) {
            if (tile.kind != TileKind.ITEM) continue
            val qty = tile.held
            // A null held quantity removes the item's entry rather than storing null.
            if (qty != null) held[tile.itemId] = qty else held.remove(tile.itemId)
        }
    }

    internal fun drawLoading() {
        on = true
        // With page null and loading true, the skeleton shows at once.
        page = null
        tiles.clear()
        loading = true
    }

    internal fun drawFailed() {
        on = true
        loading = false
        failed = true
    }

    /**
     * Re-reads the held quantities for all items and replaces [held] with them.
     * A failure changes nothing.
     */
    internal fun refreshHeld() {
        val s = service() ?: return
        if (!on) return
        scope.launch {
            val rows = try {
                s.tilesHeld()
            } catch (c: CancellationException) {
                throw c
            } catch (_: Throwable) {
                return@launch
            }
            // The map is replaced only after a successful read, so a failure leaves the old
            // quantities.
            held.clear()
            for (row in rows) held[row.itemId] = row.held
        }
    }

    // --- intents ----------------------------------------------------------

    internal fun typed(text: String) {
        typing?.cancel()
        val clean = text.trim()
        typing = scope.launch {
            delay(TYPING_PAUSE)
            // An unchanged query is skipped unless the last load failed, in which case it is
            // retried.
            if (clean == search && !failed) return@launch
            // An empty query goes back to the last tab.
            val target = if (clean.isEmpty()) lastTab else tab
            load(target, clean, 1)
        }
    }

    internal fun stopTyping() {
        typing?.cancel()
    }

    /** Tap a tab. A no-op when it is already showing — no point refetching. */
    fun openTab(value: String) {
        // A tab reloads when a search is showing, a load failed, or a load is still running.
        if (value == tab && search.isEmpty() && !failed && !loading) return
        typing?.cancel()
        load(value, "", 1)
    }

    /** Loads the next page, if there is one. */
    fun more() {
        // A next page of zero or less means there is no further page.
        if (next <= 0 || loadingMore || loading) return
        load(tab, search, next)
    }

    /**
     * Loads the first page of the `all` tab.
     */
    fun allItems() {
        typing?.cancel()
        load(tab = "all", search = "", page = 1)
    }

    /** Retry exactly what failed. */
    fun tryAgain() = load(asked.first, asked.second, asked.third)

    /** Re-reads the current tab and search from page one. */
    internal fun reload() = load(tab, search, 1)

    /** Clears the search and goes back to the last tab. */
    internal fun clearSearch() {
        typing?.cancel()
        load(lastTab, "", 1)
    }

    companion object {
        const val SKELETON_AFTER = 150L
        const val TYPING_PAUSE = 300L
    }
}
