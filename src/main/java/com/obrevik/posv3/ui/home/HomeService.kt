/*
 * Wraps a home session so each home query or change goes through one mutex and runs on the IO
 * dispatcher. Each call that needs it gets the current shop time in the session's timezone.
 * Instances come only from forSession, which caches one service per Session. On a later call for
 * the same session, forSession returns the cached service. On a first call, it opens the home on
 * IO, under its own mutex, before caching the result. Screen, panel, hide, noticeBoard and
 * acknowledgeNotice all delegate straight to the session through run.
 */
package com.obrevik.posv3.ui.home

import com.obrevik.pos.core.HomeHidden
import com.obrevik.pos.core.HomePanel
import com.obrevik.pos.core.HomeScreen
import com.obrevik.pos.core.HomeSession
import com.obrevik.pos.core.NoticeBoard
import com.obrevik.pos.core.Toast
import com.obrevik.pos.core.trainingOffers
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.ui.training.TrainingService
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class HomeService private constructor(
    private val home: HomeSession,
    private val timezone: String,
) {
    /**
     * The lock is held across the whole IO block, so a second call waits until the first has
     * returned.
     */
    private val queue = Mutex()
    private fun now(): String = ShopClock.now(timezone)

    // Runs one call at a time against the home session, off the main thread.
    private suspend fun <T> run(work: (HomeSession, String) -> T): T {
        queue.withLock {
            return withContext(Dispatchers.IO) {
                // The time is read only after the lock is taken, so a call that waited gets the
                // time when its work starts.
                work(home, now())
            }
        }
    }

    /**
     * Always asks for the full DRAWN list of cards, with the offers of the kept training files.
     */
    suspend fun screen(): HomeScreen = run { home, now -> home.screen(DRAWN, trainingOffers(TrainingService.FILES), now) }

    suspend fun panel(name: String): HomePanel = run { home, now -> home.panel(name, now) }

    suspend fun hide(card: String): HomeHidden = run { home, now -> home.hide(card, now) }

    /**
     * The notice board query is the one call here that takes no time.
     */
    suspend fun noticeBoard(search: String?, category: String?, offset: Long): NoticeBoard =
        run { home, _ -> home.noticeBoard(search, category, offset) }

    suspend fun acknowledgeNotice(noticeId: Long): Toast = run { home, now ->
        home.acknowledgeNotice(noticeId, now)
    }

    companion object {
        val DRAWN = listOf(
            "today",
            "shop_today",
            "sales_week",
            "my_week",
            "notices",
            "low_stock",
            "expiring",
            "top_items",
            "news",
        )

        // One service per session, dropped once the session is collected.
        private val opened = WeakHashMap<Session, HomeService>()
        /**
         * It serializes forSession, so two first calls for one session cannot both open a home.
         * The map still needs synchronized, because WeakHashMap is not thread-safe.
         */
        private val opening = Mutex()

        suspend fun forSession(session: Session): HomeService {
            opening.withLock {
                // If the session is already cached, its service is returned without opening
                // anything.
                synchronized(opened) { opened[session] }?.let { return it }
                val home = withContext(Dispatchers.IO) { session.keep(session.shop.openHome()) }
                val service = HomeService(home, session.info.timezone)
                synchronized(opened) { opened[session] = service }
                return service
            }
        }
    }
}
