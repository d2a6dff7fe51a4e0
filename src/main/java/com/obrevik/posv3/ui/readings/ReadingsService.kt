package com.obrevik.posv3.ui.readings

import com.obrevik.pos.core.ReadingPage
import com.obrevik.pos.core.ReadingPrint
import com.obrevik.pos.core.ReadingsQuery
import com.obrevik.pos.core.ReadingsSession
import com.obrevik.pos.core.ZCloseResult
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

/**
 * The shop's X/Z readings. One handle per session.
 * All calls serialise and run off the main thread.
 */
class ReadingsService private constructor(
    private val readings: ReadingsSession,
    private val timezone: String,
) {
    private val queue = Mutex()

    /** The shop's now in its timezone — supplied fresh on every call. */
    internal fun now(): String = ShopClock.now(timezone)

    /**
     * The time is read inside the lock, so it reflects when the work actually runs rather than
     * when it was queued.
     */
    private suspend fun <T> run(work: (ReadingsSession, String) -> T): T =
        queue.withLock { withContext(Dispatchers.IO) { work(readings, now()) } }

    suspend fun xReading(query: ReadingsQuery): ReadingPage = run { s, t -> s.xReading(query, t) }

    suspend fun zReading(query: ReadingsQuery): ReadingPage = run { s, t -> s.zReading(query, t) }

    /** Page by report kind — Z when [z] is set, X otherwise. */
    suspend fun page(z: Boolean, query: ReadingsQuery): ReadingPage =
        if (z) zReading(query) else xReading(query)

    suspend fun xPrint(query: ReadingsQuery): ReadingPrint = run { s, t -> s.xPrint(query, t) }

    suspend fun zPrint(query: ReadingsQuery): ReadingPrint = run { s, t -> s.zPrint(query, t) }

    /** The print payload by report kind — Z when [z] is set, X otherwise. */
    suspend fun print(z: Boolean, query: ReadingsQuery): ReadingPrint =
        if (z) zPrint(query) else xPrint(query)

    suspend fun closeZ(machineId: Long, z: Long): ZCloseResult =
        run { s, t -> s.closeZ(machineId, z, t) }

    companion object {
        /**
         * Weak keys let an entry drop once its session is unreachable, so the service must never
         * hold a reference to the session.
         */
        private val opened = WeakHashMap<Session, ReadingsService>()
        private val opening = Mutex()

        /** Open one shop's readings service over this session; one instance per session. */
        suspend fun forSession(session: Session): ReadingsService = opening.withLock {
            // The opening mutex means two concurrent first callers cannot both open readings; the
            // map still needs its own lock because WeakHashMap is not thread-safe.
            synchronized(opened) { opened[session] }?.let { return@withLock it }
            val readings = withContext(Dispatchers.IO) {
                session.keep(session.shop.openReadings())
            }
            val timezone = session.info.timezone
            ReadingsService(readings, timezone)
                .also { synchronized(opened) { opened[session] = it } }
        }
    }
}
