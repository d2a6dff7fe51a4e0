/*
 * Wraps an AttributesSession so that every operation runs one at a time on the IO dispatcher and
 * hands the session's result back to a suspending caller. Instances come only from forSession,
 * which keeps one per Session; the first call opens the attributes session through the shop and
 * passes it to Session.keep. Each public method just forwards to run, so a new operation should
 * also go through run to get the same locking and dispatching.
 */
package com.obrevik.posv3.ui.attributes

import com.obrevik.pos.core.AttributeFields
import com.obrevik.pos.core.AttributeForm
import com.obrevik.pos.core.AttributeSaved
import com.obrevik.pos.core.AttributeValues
import com.obrevik.pos.core.AttributesDone
import com.obrevik.pos.core.AttributesList
import com.obrevik.pos.core.AttributesQuery
import com.obrevik.pos.core.AttributesScreen
import com.obrevik.pos.core.AttributesSession
import com.obrevik.posv3.shop.Session

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class AttributesService private constructor(private val attributes: AttributesSession) {
    // Serializes this service's calls so they never interleave on the session.
    private val queue = Mutex()

    /**
     * The lock is taken before switching to IO, so a waiting caller holds no IO thread. Because
     * work has AttributesSession as its receiver, bare calls such as screen() inside it resolve to
     * the session's methods, not to this class's.
     */
    private suspend fun <T> run(work: AttributesSession.() -> T): T = queue.withLock {
        withContext(Dispatchers.IO) { attributes.work() }
    }

    suspend fun screen(): AttributesScreen =
        run { screen() }

    suspend fun list(query: AttributesQuery): AttributesList =
        run { list(query) }

    suspend fun form(definitionId: Long): AttributeForm =
        run { form(definitionId) }

    suspend fun save(definitionId: Long, fields: AttributeFields): AttributeSaved =
        run { save(definitionId, fields) }

    suspend fun addValue(definitionId: Long, value: String): AttributeValues =
        run { addValue(definitionId, value) }

    suspend fun removeValue(definitionId: Long, value: String): AttributeValues =
        run { removeValue(definitionId, value) }

    suspend fun delete(definitionIds: List<Long>): AttributesDone =
        run { delete(definitionIds) }

    suspend fun restore(definitionIds: List<Long>): AttributesDone =
        run { restore(definitionIds) }

    companion object {
        // One AttributesService per Session; weak keys let an entry go
        // together with its session.
        private val opened = WeakHashMap<Session, AttributesService>()
        /**
         * Makes the check-then-open step atomic across coroutines, so two first calls for one
         * session open only one attributes session; synchronized(opened) separately guards the map
         * itself.
         */
        private val opening = Mutex()

        /**
         * Returns the service for [session], opening the attributes session
         * on the IO dispatcher and handing it to [Session.keep] the first time.
         */
        suspend fun forSession(session: Session) = opening.withLock {
            // This run is the standard-library scope function, not the private instance method; it
            // is reached only when the map has no entry.
            synchronized(opened) { opened[session] } ?: run {
                val attributes = withContext(Dispatchers.IO) {
                    // The service wraps whatever keep returns.
                    session.keep(session.shop.openAttributes())
                }
                // The entry is stored only after opening succeeds, so if openAttributes throws,
                // nothing is cached and the next call tries again.
                AttributesService(attributes).also { synchronized(opened) { opened[session] = it } }
            }
        }
    }
}
