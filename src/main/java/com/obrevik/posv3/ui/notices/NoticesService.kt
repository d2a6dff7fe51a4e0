package com.obrevik.posv3.ui.notices

import com.obrevik.pos.core.NoticeFields
import com.obrevik.pos.core.NoticeForm
import com.obrevik.pos.core.NoticeSaved
import com.obrevik.pos.core.NoticesDeleted
import com.obrevik.pos.core.NoticesList
import com.obrevik.pos.core.NoticesQuery
import com.obrevik.pos.core.NoticesScreen
import com.obrevik.pos.core.NoticesSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The notices engine behind every screen in this folder: one [NoticesSession]
 * kept for the session's life, every `core` notices call marshalled off the main thread
 * behind a [Mutex]. Saves get the shop's current clock stamp in the shop's timezone.
 */
class NoticesService private constructor(
    internal val notices: NoticesSession,
    private val timezone: String,
) {
    private fun now(): String = ShopClock.now(timezone)

    private val queue = Mutex()
    private suspend fun <T> run(work: (NoticesSession) -> T): T {
        // The lock stays held through the IO hop, so the session only ever runs one call at a
        // time.
        queue.withLock { return withContext(Dispatchers.IO) { work(notices) } }
    }

    suspend fun screen(): NoticesScreen = run { it.screen() }
    suspend fun list(query: NoticesQuery): NoticesList = run { it.list(query) }
    suspend fun form(noticeId: Long?): NoticeForm = run { it.form(noticeId) }
    suspend fun save(noticeId: Long?, fields: NoticeFields): NoticeSaved =
        run { it.save(noticeId, fields, now()) }
    suspend fun delete(noticeIds: List<Long>): NoticesDeleted = run { it.delete(noticeIds) }

    companion object {
        /**
         * Weak keys let an entry drop once its Session is no longer reachable elsewhere.
         */
        private val opened = WeakHashMap<Session, NoticesService>()
        private val opening = Mutex()

        /**
         * The engine session for [session], opened once and kept for its life.
         */
        suspend fun forSession(session: Session): NoticesService {
            opening.withLock {
                // Checked inside the opening lock, so two callers racing for the same session open
                // the notices engine once and share one service.
                synchronized(opened) { opened[session] }?.let { return it }
                val notices = withContext(Dispatchers.IO) {
                    session.keep(session.shop.openNotices())
                }
                val service = NoticesService(notices, session.info.timezone)
                synchronized(opened) { opened[session] = service }
                return service
            }
        }
    }
}
