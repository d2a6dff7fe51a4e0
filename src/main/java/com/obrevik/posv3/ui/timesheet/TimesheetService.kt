package com.obrevik.posv3.ui.timesheet

import com.obrevik.pos.core.MissedPunch
import com.obrevik.pos.core.TimesheetQuery
import com.obrevik.pos.core.TimesheetScreen
import com.obrevik.pos.core.TimesheetSession
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.OfficeSync

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Serializes timesheet reads and office requests for one session through a single queue.
 */
class TimesheetService private constructor(
    private val timesheet: TimesheetSession,
    private val timezone: String,
) {
    /**
     * One lock per service, so reads and office requests for a session run one at a time. The lock
     * is not reentrant: calling another method of this service from inside a locked block would
     * suspend forever.
     */
    private val queue = Mutex()

    /** What the shop already holds, grouped into the shown week. */
    suspend fun screen(query: TimesheetQuery): TimesheetScreen = queue.withLock {
        // The time is read inside the lock, so it reflects when the read actually runs rather than
        // when it was queued.
        withContext(Dispatchers.IO) { timesheet.screen(query, ShopClock.now(timezone)) }
    }

    /** Asks the office for the week's list. */
    suspend fun live(office: OfficeCarrier, query: TimesheetQuery): TimesheetScreen =
        queue.withLock {
        OfficeSync.ask(
            office,
            { timesheet.listRequest(query, ShopClock.unixNow()) },
            { status, body -> timesheet.readList(status, body) },
        )
    }

    /** Asks the office to void a punch with the given reason. */
    suspend fun void(office: OfficeCarrier, punchId: Long, reason: String): Long =
        queue.withLock {
        OfficeSync.ask(
            office,
            { timesheet.voidRequest(punchId, reason, ShopClock.unixNow()) },
            { status, body -> timesheet.readVoid(status, body) },
        )
    }

    /**
     * Asks the office to add a missed punch.
     */
    suspend fun add(office: OfficeCarrier, punch: MissedPunch): Long =
        queue.withLock {
        OfficeSync.ask(
            office,
            { timesheet.addRequest(punch, ShopClock.unixNow()) },
            { status, body -> timesheet.readAdd(status, body) },
        )
    }

    companion object {
        private val opened =
            WeakHashMap<com.obrevik.posv3.shop.Session, TimesheetService>()
        /**
         * Held across the check and the open, so two callers for one session never both open a
         * timesheet.
         */
        private val opening = Mutex()

        // Returns the service already opened for this session, or opens the shop's timesheet,
        // ties its lifetime to the session and remembers the new service.
        suspend fun forSession(session: com.obrevik.posv3.shop.Session): TimesheetService =
            opening.withLock {
                // WeakHashMap is not thread-safe, so every access synchronizes on the map. The
                // return leaves withLock early, which still releases the lock.
                synchronized(opened) { opened[session] }?.let { return it }
                val timesheet =
                    withContext(Dispatchers.IO) { session.keep(session.shop.openTimesheet()) }
                TimesheetService(timesheet, session.info.timezone).also { made ->
                    synchronized(opened) { opened[session] = made }
                }
            }
    }
}
