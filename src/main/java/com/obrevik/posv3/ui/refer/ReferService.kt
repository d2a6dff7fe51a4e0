/*
 * Wraps a refer session opened from a shop Session and turns its page and GCash-save operations
 * into office round trips through OfficeSync. Each request is built with the current shop clock
 * time, and the reply body is handed back to the refer session to read. Office calls take a
 * per-service mutex, so they run one at a time, while local checks and request building run on the
 * IO dispatcher without it.
 */
package com.obrevik.posv3.ui.refer

import com.obrevik.pos.core.FieldError
import com.obrevik.pos.core.OfficeRequest
import com.obrevik.pos.core.ReferGcashFields
import com.obrevik.pos.core.ReferGcashSaved
import com.obrevik.pos.core.ReferPage
import com.obrevik.pos.core.ReferSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.OfficeSync

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ReferService private constructor(
    private val refer: ReferSession,
    private val requests: ReferRequests,
) {
    /**
     * Taken by page and saveGcash, so one service never has two office calls in flight; check and
     * pageRequest skip it.
     */
    private val queue = Mutex()

    suspend fun page(office: OfficeCarrier): ReferPage = queue.withLock {
        OfficeSync.ask(
            carrier = office,
            build = { requests.page(refer, ShopClock.unixNow()) },
            read = { role, body -> refer.readPage(role, body) },
        )
    }

    // Offline — checked locally on the refer session, with no office call.
    suspend fun check(fields: ReferGcashFields): List<FieldError> =
        withContext(Dispatchers.IO) { refer.checkGcash(fields) }

    suspend fun saveGcash(office: OfficeCarrier, fields: ReferGcashFields): ReferGcashSaved = queue.withLock {
        OfficeSync.ask(
            carrier = office,
            build = { requests.gcash(refer, fields, ShopClock.unixNow()) },
            read = { role, body -> refer.readGcash(role, body) },
        )
    }

    // Builds the page request without making an office call.
    suspend fun pageRequest(): OfficeRequest =
        withContext(Dispatchers.IO) { requests.page(refer, ShopClock.unixNow()) }

    companion object {
        // One open refer service per Session. The refer session is kept on the
        // Session so a later call reuses it rather than reopening.
        private val opened = WeakHashMap<Session, ReferService>()
        /**
         * Held across lookup and open so two concurrent callers for one Session cannot both open a
         * refer session; openings for different Sessions also wait on each other.
         */
        private val opening = Mutex()

        suspend fun forSession(session: Session, requests: ReferRequests = ReferRequests.Core): ReferService =
            opening.withLock {
                // The return exits forSession directly, and withLock still releases the opening
                // lock.
                synchronized(opened) { opened[session] }?.let { return it }
                // The open runs on the IO dispatcher while the opening lock is still held.
                val referSession = withContext(Dispatchers.IO) {
                    session.keep(session.shop.openRefer())
                }
                return ReferService(referSession, requests).also { service ->
                    synchronized(opened) { opened[session] = service }
                }
            }
    }
}
