/*
 * Wraps a giftcards session opened from a shop Session so that screen, list, form, save, delete
 * and customer-suggestion calls run one at a time on the IO dispatcher. The companion caches one
 * service per Session and creates it under a mutex. Every public instance method goes through run,
 * which holds this instance's queue lock for the whole blocking call.
 */
package com.obrevik.posv3.ui.giftcards

import com.obrevik.pos.core.CustomerChoice
import com.obrevik.pos.core.GiftcardFields
import com.obrevik.pos.core.GiftcardForm
import com.obrevik.pos.core.GiftcardSaved
import com.obrevik.pos.core.GiftcardsDeleted
import com.obrevik.pos.core.GiftcardsList
import com.obrevik.pos.core.GiftcardsQuery
import com.obrevik.pos.core.GiftcardsScreen
import com.obrevik.pos.core.GiftcardsSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** One open giftcards session per shop Session. */
public class GiftcardsService private constructor(private val cards: GiftcardsSession, private val timezone: String) {
    public companion object {
        /**
         * WeakHashMap is not thread-safe, so every read and write is wrapped in synchronized on
         * the map. An entry can vanish once its Session key is no longer strongly reachable.
         */
        private val opened = WeakHashMap<Session, GiftcardsService>()
        private val opening = Mutex()

        /**
         * Checking and opening both happen inside opening, so two concurrent first calls for one
         * Session get the same service. Opening for one Session also makes callers for other
         * Sessions wait.
         */
        public suspend fun forSession(session: Session): GiftcardsService = opening.withLock {
            synchronized(opened) { opened[session] }?.let { return@withLock it }
            val cards = withContext(Dispatchers.IO) { session.keep(session.shop.openGiftcards()) }
            val service = GiftcardsService(cards, session.info.timezone)
            synchronized(opened) { opened[session] = service }
            service
        }
    }

    private val queue = Mutex()
    /** Current time in the shop's timezone. */
    private fun now(): String = ShopClock.now(timezone)
    /** Serialize with this service, then run the work on the IO dispatcher. */
    private suspend fun <T> run(work: GiftcardsSession.() -> T): T = queue.withLock {
        // The lock is held across the IO switch, so a slow call delays every later call on this
        // service.
        withContext(Dispatchers.IO) { cards.work() }
    }

    public suspend fun screen(): GiftcardsScreen = run { screen() }
    public suspend fun list(query: GiftcardsQuery): GiftcardsList = run { list(query) }
    public suspend fun form(giftcardId: Long?): GiftcardForm = run { form(giftcardId) }
    public suspend fun save(giftcardId: Long?, fields: GiftcardFields): GiftcardSaved {
        // The timestamp is taken before waiting on the queue, so it records when save was called
        // rather than when it ran.
        val now = now()
        return run { save(giftcardId, fields, now) }
    }
    public suspend fun delete(giftcardIds: List<Long>): GiftcardsDeleted = run { delete(giftcardIds) }
    public suspend fun suggestCustomers(term: String): List<CustomerChoice> = run { suggestCustomers(term) }

}
