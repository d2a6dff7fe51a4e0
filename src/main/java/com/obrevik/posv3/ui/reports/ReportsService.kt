package com.obrevik.posv3.ui.reports

import com.obrevik.pos.core.ReportLines
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRows
import com.obrevik.pos.core.ReportRowsQuery
import com.obrevik.pos.core.ReportsScreen
import com.obrevik.pos.core.ReportsSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The Reports state kept for one session. */
class ReportsService private constructor(
    internal val reports: ReportsSession,
    private val timezone: String,
) {
    /**
     * Held across the switch to IO, so the next query starts only after the previous one has
     * returned.
     */
    private val queue = Mutex()

    /**
     * Called inside the lock, so a query that waited behind another is stamped with the time it
     * actually runs.
     */
    internal fun now(): String = ShopClock.now(timezone)

    /** Run a query off the main thread; strictly one at a time. */
    private suspend fun <T> run(work: (ReportsSession, String) -> T): T =
        queue.withLock { withContext(Dispatchers.IO) { work(reports, now()) } }

    /** The top list. */
    suspend fun screen(): ReportsScreen = run { reports, _ -> reports.screen() }

    /** Open one report at the given segments. */
    suspend fun open(report: String, segments: List<String>): ReportPage =
        run { reports, now -> reports.open(report, segments, now) }

    /** A window of rows. */
    suspend fun rows(query: ReportRowsQuery): ReportRows =
        run { reports, now -> reports.rows(query, now) }

    /** Detail lines for one entry. */
    suspend fun lines(token: Long, uid: String): ReportLines =
        run { reports, _ -> reports.lines(token, uid) }

    companion object {
        // One service per session, dropped once the session is no longer referenced.
        private val opened = WeakHashMap<Session, ReportsService>()
        private val opening = Mutex()

        /** The service for a session, built behind `opening` so it is only built once. */
        suspend fun forSession(session: Session): ReportsService = opening.withLock {
            // A caller that waited on opening finds here the service built by the caller before
            // it.
            synchronized(opened) { opened[session] }?.let { return it }
            val reports = withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                session.keep(session.shop.openReports() as AutoCloseable) as ReportsSession
            }
            val service = ReportsService(reports, session.info.timezone)
            // Stored only after building succeeds; if opening the reports throws, nothing is kept
            // and the next call tries again.
            synchronized(opened) { opened[session] = service }
            service
        }
    }
}
