/*
 * Gives each shop session one shared expenses service whose core calls run one at a time on the IO
 * dispatcher, each receiving the local time for the session's timezone. forSession checks a weak
 * cache keyed by session and, on a miss, opens the core expenses session, passes it through
 * session.keep and caches the new service. Every public call then goes through run, which takes
 * the instance mutex before any core work starts.
 */
package com.obrevik.posv3.ui.expenses

import com.obrevik.pos.core.ExpenseFields
import com.obrevik.pos.core.ExpenseForm
import com.obrevik.pos.core.ExpenseSaved
import com.obrevik.pos.core.ExpensesDeleted
import com.obrevik.pos.core.ExpensesList
import com.obrevik.pos.core.ExpensesQuery
import com.obrevik.pos.core.ExpensesScreen
import com.obrevik.pos.core.ExpensesSession
import com.obrevik.pos.core.SupplierChoice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Serializes every expenses-module core call for one session and feeds it the local clock.
 */
class ExpensesService private constructor(
    private val expenses: ExpensesSession,
    private val timezone: String,
) {
    /**
     * Held across the switch to IO, so a second call waits until the first call's blocking core
     * work has finished, not merely until it has been dispatched.
     */
    private val queue = Mutex()

    /**
     * Called inside each run lambda, so the timestamp is taken after the lock is acquired rather
     * than when the call was queued.
     */
    private fun now(): String = ShopClock.now(timezone)

    private suspend fun <T> run(work: (ExpensesSession) -> T): T =
        queue.withLock {
            withContext(Dispatchers.IO) { work(expenses) }
        }

    suspend fun screen(): ExpensesScreen = run { it.screen(now()) }

    suspend fun list(query: ExpensesQuery): ExpensesList = run { it.list(query, now()) }

    suspend fun form(expenseId: Long?): ExpenseForm = run { it.form(expenseId, now()) }

    suspend fun save(
        expenseId: Long?,
        fields: ExpenseFields,
    ): ExpenseSaved = run { it.save(expenseId, fields, now()) }

    suspend fun delete(expenseIds: List<Long>): ExpensesDeleted = run { it.delete(expenseIds, now()) }

    suspend fun restore(expenseIds: List<Long>): ExpensesDeleted = run { it.restore(expenseIds, now()) }

    /**
     * Unlike the other calls, supplier lookup passes no timestamp.
     */
    suspend fun suggestSuppliers(term: String): List<SupplierChoice> = run { it.suggestSuppliers(term) }

    companion object {
        /**
         * Weak keys let an entry drop once its Session is otherwise unreachable; the synchronized
         * blocks guard the map itself.
         */
        private val opened = WeakHashMap<Session, ExpensesService>()
        /**
         * Makes check-then-open atomic, so two concurrent first calls for one session open only
         * one core session.
         */
        private val opening = Mutex()

        /** Opens (once per session) and returns the cached expenses service for [session]. */
        suspend fun forSession(session: Session): ExpensesService =
            opening.withLock {
                // A cache hit returns from forSession at once, skipping the open.
                synchronized(opened) { opened[session] }?.let { return it }
                val expenses =
                    withContext(Dispatchers.IO) {
                        session.keep(session.shop.openExpenses())
                    }
                val service = ExpensesService(expenses, session.info.timezone)
                synchronized(opened) { opened[session] = service }
                service
            }
    }
}
