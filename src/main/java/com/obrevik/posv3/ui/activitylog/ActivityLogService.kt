/*
 * Wraps one opened activity-log session and hands out a single instance per POS session through
 * forSession, which is the only way to get one because the constructor is private. forSession
 * looks in a weak per-session cache first and opens and registers a new log only on a miss. Each
 * of screen, list and exportCsv goes through run, which passes the shop's current time along with
 * the caller's arguments.
 */
package com.obrevik.posv3.ui.activitylog

import com.obrevik.pos.core.ActivityCsv
import com.obrevik.pos.core.ActivityLogList
import com.obrevik.pos.core.ActivityLogQuery
import com.obrevik.pos.core.ActivityLogScreen
import com.obrevik.pos.core.ActivityLogSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One Activity Log service per POS session.
 *
 * Calls into the log are serialized and run on IO. The opened log is handed to
 * the POS session via [Session.keep].
 */
internal class ActivityLogService private constructor(
  private val log: ActivityLogSession,
  private val timezone: String,
) {
  /**
   * The lock is taken before switching to IO, so callers waiting in the queue suspend instead of
   * holding IO threads.
   */
  private val queue = Mutex()

  /**
   * This is evaluated inside the work lambda, so the time is read after the lock is held, not when
   * the caller asked.
   */
  private fun now(): String = ShopClock.now(timezone)

  private suspend fun <T> run(work: (ActivityLogSession) -> T): T =
    queue.withLock { withContext(Dispatchers.IO) { work(log) } }

  suspend fun screen(): ActivityLogScreen = run { it.screen(now()) }
  suspend fun list(query: ActivityLogQuery): ActivityLogList = run { it.list(query, now()) }
  suspend fun exportCsv(query: ActivityLogQuery): ActivityCsv = run { it.exportCsv(query, now()) }

  companion object {
    /**
     * Weak keys let an entry go away once its session is unreachable; WeakHashMap is not
     * thread-safe, so each access is synchronized.
     */
    private val opened = WeakHashMap<Session, ActivityLogService>()
    private val opening = Mutex()

    /**
     * This one mutex serializes opening for all sessions, so two first calls for the same session
     * open only one log; the second caller finds the cached service.
     */
    suspend fun forSession(session: Session): ActivityLogService = opening.withLock {
      synchronized(opened) { opened[session] }?.let { return@withLock it }

      val log =
        withContext(Dispatchers.IO) { session.keep(session.shop.openActivityLog()) }

      ActivityLogService(log, session.info.timezone).also {
        synchronized(opened) { opened[session] = it }
      }
    }
  }
}
