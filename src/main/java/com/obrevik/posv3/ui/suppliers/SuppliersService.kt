package com.obrevik.posv3.ui.suppliers

import com.obrevik.pos.core.SupplierFields
import com.obrevik.pos.core.SupplierForm
import com.obrevik.pos.core.SupplierSaved
import com.obrevik.pos.core.SuppliersDeleted
import com.obrevik.pos.core.SuppliersList
import com.obrevik.pos.core.SuppliersQuery
import com.obrevik.pos.core.SuppliersScreen
import com.obrevik.pos.core.SuppliersSession
import com.obrevik.posv3.shop.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

/**
 * The live suppliers screen. One instance per [Session], serialising every call
 * off the main thread behind a mutex.
 */
class SuppliersService private constructor(
    private val suppliers: SuppliersSession,
) {
    private val queue = Mutex()

    /**
     * The lock is taken before moving to IO, so calls on the session never overlap.
     */
    private suspend fun <T> run(work: SuppliersSession.() -> T): T = queue.withLock {
        withContext(Dispatchers.IO) { suppliers.work() }
    }

    /** The landing screen. */
    suspend fun screen(): SuppliersScreen = run { screen() }

    /** Runs the list for [query]. */
    suspend fun list(query: SuppliersQuery): SuppliersList = run { list(query) }

    /** The form for [supplierId], which may be null. */
    suspend fun form(supplierId: Long?): SupplierForm =
        run { form(supplierId) }

    /** Saves one supplier. */
    suspend fun save(
        supplierId: Long?,
        fields: SupplierFields,
    ): SupplierSaved = run { save(supplierId, fields) }

    /** Deletes the given suppliers. */
    suspend fun delete(supplierIds: List<Long>): SuppliersDeleted = run { delete(supplierIds) }

    companion object {
        // One service per live session. Weak on the session, so a dropped
        // session and its service can both become garbage.
        private val opened = WeakHashMap<Session, SuppliersService>()
        /**
         * Held across the open below, so two first calls for one session can't both open a core;
         * the second waits, then finds the cached service.
         */
        private val opening = Mutex()

        /**
         * The one suppliers screen for [session], opening it through the session
         * on first use. Opening builds the core off the main thread.
         */
        suspend fun forSession(session: Session): SuppliersService = opening.withLock {
            // Returning from inside withLock still releases the mutex. WeakHashMap is not
            // thread-safe, so each access locks the map.
            synchronized(opened) { opened[session] }?.let { return it }
            // If opening throws, nothing is cached and the lock is released, so the next call
            // tries again.
            val sup = withContext(Dispatchers.IO) { session.keep(session.shop.openSuppliers()) }
            SuppliersService(sup).also { service ->
                synchronized(opened) { opened[session] = service }
            }
        }
    }
}
