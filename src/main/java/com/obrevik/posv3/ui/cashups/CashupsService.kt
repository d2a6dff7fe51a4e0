package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupFields
import com.obrevik.pos.core.CashupFormResult
import com.obrevik.pos.core.CashupSaved
import com.obrevik.pos.core.CashupSlip
import com.obrevik.pos.core.CashupTyped
import com.obrevik.pos.core.CashupsDeleted
import com.obrevik.pos.core.CashupsList
import com.obrevik.pos.core.CashupsQuery
import com.obrevik.pos.core.CashupsScreen
import com.obrevik.pos.core.CashupsSession
import com.obrevik.pos.core.CashupsToday
import com.obrevik.pos.core.CloseShiftResult
import com.obrevik.pos.core.ClosingFields
import com.obrevik.pos.core.ClosingForm
import com.obrevik.pos.core.DrawerMoveFields
import com.obrevik.pos.core.DrawerResult
import com.obrevik.pos.core.OpenShiftResult
import com.obrevik.pos.core.OpeningForm
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The cashups surface for one signed-in session. The engine's [CashupsSession] is opened once for the
 *  service's lifetime; the shop clock is read at each call, not at open. */
class CashupsService private constructor(
    private val cashups: CashupsSession,
    private val timezone: String,
) {
    // Serializes every call this service makes into the engine.
    private val queue = Mutex()

    /**
     * The timezone is fixed when the service is created. Only the time itself is read fresh on
     * each call.
     */
    private fun now(): String = ShopClock.now(timezone)

    /** Runs one operation against the engine under the queue mutex, reading the clock first. The shared
     *  tail of every method below — the engine work is offloaded to the IO dispatcher. */
    private suspend fun <T> run(work: (CashupsSession, String) -> T): T = queue.withLock {
        // The clock is read inside the lock, so queued calls get their times in the order they
        // reach the engine. The lock is held across the dispatcher switch, so the engine still
        // sees only one call at a time.
        withContext(Dispatchers.IO) { work(cashups, now()) }
    }

    suspend fun screen(): CashupsScreen = run { c, now -> c.screen(now) }

    suspend fun today(): CashupsToday = run { c, now -> c.today(now) }

    suspend fun chooseBranch(locationId: Long): CashupsToday = run { c, now ->
        c.chooseBranch(locationId, now)
    }

    suspend fun openingForm(): OpeningForm = run { c, now -> c.openingForm(now) }

    suspend fun openShift(amount: String): OpenShiftResult = run { c, now -> c.openShift(amount, now) }

    suspend fun closingForm(cashupId: Long, fields: ClosingFields?): ClosingForm = run { c, now ->
        c.closingForm(cashupId, fields, now)
    }

    suspend fun closeShift(cashupId: Long, fields: ClosingFields): CloseShiftResult = run { c, now ->
        c.closeShift(cashupId, fields, now)
    }

    suspend fun list(query: CashupsQuery): CashupsList = run { c, now -> c.list(query, now) }

    suspend fun form(cashupId: Long?): CashupFormResult = run { c, now -> c.form(cashupId, now) }

    suspend fun typed(cashupId: Long?, fields: CashupFields): CashupTyped = run { c, now ->
        c.typed(cashupId, fields, now)
    }

    suspend fun save(cashupId: Long?, fields: CashupFields): CashupSaved = run { c, now ->
        c.save(cashupId, fields, now)
    }

    suspend fun delete(cashupIds: List<Long>): CashupsDeleted = run { c, now -> c.delete(cashupIds, now) }

    suspend fun restore(cashupIds: List<Long>): CashupsDeleted = run { c, now -> c.restore(cashupIds, now) }

    suspend fun drawer(): DrawerResult = run { c, now -> c.drawer(now) }

    suspend fun drawerSave(fields: DrawerMoveFields): DrawerResult = run { c, now ->
        c.drawerSave(fields, now)
    }

    suspend fun drawerVoid(moveId: Long, reason: String): DrawerResult = run { c, now ->
        c.drawerVoid(moveId, reason, now)
    }

    suspend fun slip(cashupId: Long): CashupSlip = run { c, now -> c.slip(cashupId, now) }

    companion object {
        /** One cashups service per signed-in session. Keyed weakly by the session instance, so a new login
         *  gets a fresh service and a dropped session's service becomes collectable. */
        private val opened = WeakHashMap<Session, CashupsService>()
        /**
         * One mutex for all sessions: opening for one session waits on another session's open
         * still in progress.
         */
        private val opening = Mutex()

        /** The live service for [session], opened once per session. Opening the engine session runs on
         *  the IO dispatcher. */
        suspend fun forSession(session: Session): CashupsService = opening.withLock {
            // WeakHashMap is not thread-safe, so every read and write of it takes the map's
            // monitor.
            synchronized(opened) { opened[session] }?.let { return@withLock it }
            // This runs while `opening` is held, so two first calls for the same session cannot
            // both open an engine session. The second waits, then finds the stored service.
            val c = withContext(Dispatchers.IO) { session.keep(session.shop.openCashups()) }
            CashupsService(c, session.info.timezone).also { service ->
                synchronized(opened) { opened[session] = service }
            }
        }
    }
}
