package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.BulkFields
import com.obrevik.pos.core.BulkForm
import com.obrevik.pos.core.BulkSaved
import com.obrevik.pos.core.ItemFields
import com.obrevik.pos.core.ItemForm
import com.obrevik.pos.core.ItemSaved
import com.obrevik.pos.core.ItemsDeleted
import com.obrevik.pos.core.ItemsList
import com.obrevik.pos.core.ItemsQuery
import com.obrevik.pos.core.ItemsScreen
import com.obrevik.pos.core.ItemsSession
import com.obrevik.pos.core.StockAdjusted
import com.obrevik.pos.core.StockCard
import com.obrevik.pos.core.StockChange
import com.obrevik.pos.core.StockForm
import com.obrevik.pos.core.VatExemptBulkMade
import com.obrevik.pos.core.VatExemptBulkShown
import com.obrevik.pos.core.VatExemptChanged
import com.obrevik.pos.core.VatExemptMade
import com.obrevik.pos.core.VatExemptShown
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The async facade over [ItemsSession].
 *
 * One facade, one session, one serial queue per live session. Every call is suspend and runs
 * the session work on the IO dispatcher.
 */
class ItemsService private constructor(
    private val items: ItemsSession,
    private val timezone: String,
) {

    /** One ordered lane: operations run one at a time, in the order launched. */
    private val queue = Mutex()

    /** The only way code reaches the session: under the queue lock, on the IO dispatcher. */
    private suspend fun <T> run(work: (ItemsSession) -> T): T =
        queue.withLock { withContext(Dispatchers.IO) { work(items) } }

    /** The current time through [ShopClock] in the shop's timezone. */
    private fun now() = ShopClock.now(timezone)

    // ---- merchandising ------------------------------------------------------------------------

    suspend fun screen(): ItemsScreen = run { it.screen(now()) }

    /**
     * The clock is read inside the lane, so each timestamp reflects when the work actually runs,
     * not when it was queued.
     */
    suspend fun list(query: ItemsQuery): ItemsList = run { it.list(query, now()) }

    suspend fun form(itemId: Long?): ItemForm = run { it.form(itemId) }

    suspend fun save(itemId: Long?, fields: ItemFields, andNew: Boolean): ItemSaved = run { it.save(itemId, fields, andNew, now()) }

    suspend fun delete(itemIds: List<Long>): ItemsDeleted = run { it.delete(itemIds, now()) }

    suspend fun restore(itemIds: List<Long>): ItemsDeleted = run { it.restore(itemIds, now()) }

    // ---- stock --------------------------------------------------------------------------------

    suspend fun stockForm(itemId: Long): StockForm = run { it.stockForm(itemId) }

    /**
     * No clock is read here; the change arrives as text and the result comes back as text.
     */
    suspend fun stockAfter(itemId: Long, locationId: Long, change: String): String = run { it.stockAfter(itemId, locationId, change) }

    suspend fun adjust(itemId: Long, change: StockChange): StockAdjusted = run { it.adjustStock(itemId, change, now()) }

    suspend fun stockCard(itemId: Long, locationId: Long?, limit: Long, offset: Long): StockCard = run { it.stockCard(itemId, locationId, limit, offset) }

    // ---- bulk ---------------------------------------------------------------------------------

    suspend fun bulkForm(itemIds: List<Long>): BulkForm = run { it.bulkForm(itemIds) }

    suspend fun bulkEdit(itemIds: List<Long>, fields: BulkFields): BulkSaved = run { it.bulkEdit(itemIds, fields, now()) }

    // ---- VAT-exempt ---------------------------------------------------------------------------

    suspend fun vatNotice(itemId: Long): VatExemptShown = run { it.vatNotice(itemId) }

    suspend fun vatAsk(itemId: Long): VatExemptShown = run { it.vatAsk(itemId) }

    suspend fun makeVatExempt(itemId: Long, choice: String): VatExemptMade = run { it.makeVatExempt(itemId, choice, now()) }

    suspend fun dismissVatExempt(itemId: Long): VatExemptChanged = run { it.dismissVatExempt(itemId, now()) }

    /**
     * Unlike dismissal, restoring passes no time to the session.
     */
    suspend fun restoreVatExempt(itemId: Long): VatExemptChanged = run { it.restoreVatExempt(itemId) }

    suspend fun vatBulkForm(itemIds: List<Long>): VatExemptBulkShown = run { it.vatExemptBulkForm(itemIds) }

    suspend fun makeVatExemptBulk(itemIds: List<Long>, all: Boolean, choice: String): VatExemptBulkMade = run { it.makeVatExemptBulk(itemIds, all, choice, now()) }

    companion object {
        /** The opened facade per live session; weak keys let a dropped session's facade go. */
        private val opened = WeakHashMap<Session, ItemsService>()

        /**
         * Serializes opening, so two callers racing for the same new session cannot both open
         * items; the second waits, then finds the first one's facade.
         */
        private val opening = Mutex()

        /** One facade per live session: opens the [ItemsSession] once, keeps it with the session,
            then keeps reusing the same facade so all callers share its single ordered lane. */
        suspend fun forSession(session: Session): ItemsService {
            opening.withLock {
                // WeakHashMap is not thread-safe, so every read and write locks on the map itself.
                // Returning from inside withLock still releases the mutex.
                synchronized(opened) { opened[session] }?.let { return it }
                // The open runs while the opening lock is held, so opening facades for different
                // sessions also happens one at a time.
                val handle = withContext(Dispatchers.IO) {
                    session.keep(session.shop.openItems())
                }
                // The facade is cached only after the open succeeds; if openItems or keep throws,
                // nothing is stored and the next call tries again.
                return ItemsService(handle, session.info.timezone).also { synchronized(opened) { opened[session] = it } }
            }
        }
    }
}
