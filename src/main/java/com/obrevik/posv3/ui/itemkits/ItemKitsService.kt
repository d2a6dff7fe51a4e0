package com.obrevik.posv3.ui.itemkits

import com.obrevik.pos.core.ItemKitFields
import com.obrevik.pos.core.ItemKitForm
import com.obrevik.pos.core.ItemKitSaved
import com.obrevik.pos.core.ItemKitsDeleted
import com.obrevik.pos.core.ItemKitsList
import com.obrevik.pos.core.ItemKitsQuery
import com.obrevik.pos.core.ItemKitsScreen
import com.obrevik.pos.core.ItemKitsSession
import com.obrevik.pos.core.KitItemChoice
import com.obrevik.posv3.shop.Session
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// The async façade the item-kits surface calls to run an item-kits session off the
// UI thread. Every call runs on [Dispatchers.IO], one at a time, through [queue].
class ItemKitsService private constructor(
    private val kits: ItemKitsSession,
) {
    // All work through this service runs one call at a time; a queued call waits on
    // the lock.
    private val queue = Mutex()

    /**
     * One opening lock serves every session, so a cold first fetch for one session delays the
     * first fetch of any other until it finishes.
     */
    companion object {
        // The open service per shop session, weakly keyed so a `Session` that has
        // been collected drops its service here too. [forSession] opens each
        // session's item-kits session once and shares it. Guarded by `synchronized`
        // so two view models of one session fetch the same service.
        private val opened = WeakHashMap<Session, ItemKitsService>()

        // Serializes the slow part of the memoize below — opening the item-kits
        // session on the first fetch for a session. Two callers racing a cold
        // session's first fetch would otherwise each open one; this makes the loser
        // wait and reuse the winner's. Never held while running a service call
        // (those take `queue`), so it cannot deadlock with one.
        private val opening = Mutex()

        // The item-kits service for an open session. Each session's item-kits
        // session opens on first fetch, is registered with the session through
        // `keep`, and is memoized: fetching the same session twice returns the same
        // service (and the one item-kits session under it).
        suspend fun forSession(session: Session): ItemKitsService = opening.withLock {
            // Checked under `opening`, so a caller that lost the race finds the winner's service
            // here and opens nothing.
            synchronized(opened) { opened[session] }?.let { return@withLock it }
            // If opening or `keep` throws, nothing is stored below, so the next fetch for this
            // session tries again.
            val kits = withContext(Dispatchers.IO) { session.keep(session.shop.openItemKits()) }
            val created = ItemKitsService(kits = kits)
            // WeakHashMap is not thread-safe, so every read and write of `opened` takes its
            // monitor.
            synchronized(opened) { opened[session] = created }
            created
        }
    }

    // Runs `work` against the item-kits session on the IO dispatcher. The held Mutex
    // makes the calls run one at a time, so the session handle needs no further
    // locking.
    private suspend fun <T> run(work: ItemKitsSession.() -> T): T = queue.withLock {
        // The lock is taken before switching to IO and held until `work` returns, so a queued call
        // cannot overlap it. `withLock` also releases the lock when `work` throws.
        withContext(Dispatchers.IO) { kits.work() }
    }

    // The item-kits screen summary.
    suspend fun screen(): ItemKitsScreen = run { screen() }

    // A page of item kits, filtered and ordered per `query`.
    suspend fun list(query: ItemKitsQuery): ItemKitsList = run { list(query) }

    // One item kit to create (`itemKitId` absent) or edit (present).
    suspend fun form(itemKitId: Long?): ItemKitForm = run { form(itemKitId) }

    // Saves an item-kit form: updates `itemKitId` when present, creates otherwise.
    suspend fun save(itemKitId: Long?, fields: ItemKitFields): ItemKitSaved =
        run { save(itemKitId, fields) }

    // Removes every item kit among `itemKitIds`.
    suspend fun delete(itemKitIds: List<Long>): ItemKitsDeleted = run { delete(itemKitIds) }

    // Items the picker suggests for the `term` the owner typed.
    suspend fun suggestItems(term: String): List<KitItemChoice> = run { suggestItems(term) }

    // Kit items the picker suggests for the `term` the owner typed.
    suspend fun suggestKitItems(term: String): List<KitItemChoice> = run { suggestKitItems(term) }
}
