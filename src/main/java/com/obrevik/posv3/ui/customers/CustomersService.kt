package com.obrevik.posv3.ui.customers

import com.obrevik.pos.core.CustomerFields
import com.obrevik.pos.core.CustomerForm
import com.obrevik.pos.core.CustomerSaved
import com.obrevik.pos.core.CustomersDeleted
import com.obrevik.pos.core.CustomersList
import com.obrevik.pos.core.CustomersQuery
import com.obrevik.pos.core.CustomersScreen
import com.obrevik.pos.core.CustomersSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/// Owns the customers session and serialises every read/write through one queue.
class CustomersService private constructor(
    private val customers: CustomersSession,
    private val timezone: String,
) {
    private val queue = Mutex()

    private fun now(): String = ShopClock.now(timezone)

    /**
     * The lock spans the IO work, so only one call uses the session at a time. A later call waits
     * until the earlier one returns or throws.
     */
    private suspend fun <T> run(work: (CustomersSession) -> T): T =
        queue.withLock {
            withContext(Dispatchers.IO) { work(customers) }
        }

    suspend fun screen(): CustomersScreen = run { it.screen() }
    suspend fun list(query: CustomersQuery): CustomersList = run { it.list(query) }
    /**
     * `now()` runs inside the lock, so the time is when the work starts, not when it was queued.
     */
    suspend fun form(personId: Long?): CustomerForm = run { it.form(personId, now()) }
    suspend fun save(personId: Long?, fields: CustomerFields): CustomerSaved =
        run { it.save(personId, fields, now()) }
    suspend fun delete(personIds: List<Long>): CustomersDeleted = run { it.delete(personIds) }

    companion object {
        /// One customers service per shop session. Weak keys let a shop session
        /// be collected once nothing else holds it.
        private val opened = WeakHashMap<Session, CustomersService>()
        private val opening = Mutex()

        suspend fun forSession(session: Session): CustomersService {
            // Serialise the open itself: the IO hop suspends, so without this two
            // concurrent calls could both miss the cache and build two sessions.
            return opening.withLock {
                // This `run` is the standard-library scope function, because the private member
                // `run` needs an instance and the companion has none. If `openCustomers` throws,
                // nothing is cached and the next call tries again.
                synchronized(opened) { opened[session] } ?: run {
                    val customers = withContext(Dispatchers.IO) {
                        session.keep(session.shop.openCustomers())
                    }
                    // The timezone is read once here and kept for the service's lifetime.
                    val service = CustomersService(customers, session.info.timezone)
                    synchronized(opened) { opened[session] = service }
                    service
                }
            }
        }
    }
}
