/*
 * Hands out one service per Session, each wrapping the ExpenseCategoriesSession that the session's
 * shop opens and that session.keep returns. Each screen, list, form, save and delete call goes
 * through run, which takes the instance mutex and then moves to the IO dispatcher, so calls on one
 * service never overlap. forSession holds a shared mutex while it looks up or creates a service,
 * so two concurrent callers for the same session get the same instance.
 */
package com.obrevik.posv3.ui.expenses

import com.obrevik.pos.core.ExpenseCategoriesDeleted
import com.obrevik.pos.core.ExpenseCategoriesList
import com.obrevik.pos.core.ExpenseCategoriesQuery
import com.obrevik.pos.core.ExpenseCategoriesScreen
import com.obrevik.pos.core.ExpenseCategoriesSession
import com.obrevik.pos.core.ExpenseCategoryFields
import com.obrevik.pos.core.ExpenseCategoryForm
import com.obrevik.pos.core.ExpenseCategorySaved
import com.obrevik.posv3.shop.Session
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Interactor for the expense-categories screen: one
 * [ExpenseCategoriesSession] is opened per [Session], and every call on it is
 * serialized through a mutex and run on the IO dispatcher.
 */
class ExpenseCategoriesService private constructor(
    private val categories: ExpenseCategoriesSession,
) {
    /**
     * Held for the whole of each call, including the IO work, so a second call waits until the
     * first returns or throws.
     */
    private val queue = Mutex()

    /**
     * Locking before switching dispatchers means waiting callers suspend rather than tie up IO
     * threads.
     */
    private suspend fun <T> run(work: (ExpenseCategoriesSession) -> T): T =
        queue.withLock { withContext(Dispatchers.IO) { work(categories) } }

    suspend fun screen(): ExpenseCategoriesScreen = run { it.screen() }
    suspend fun list(query: ExpenseCategoriesQuery): ExpenseCategoriesList = run { it.list(query) }
    suspend fun form(categoryId: Long?): ExpenseCategoryForm = run { it.form(categoryId) }
    suspend fun save(categoryId: Long?, fields: ExpenseCategoryFields): ExpenseCategorySaved =
        run { it.save(categoryId, fields) }
    suspend fun delete(categoryIds: List<Long>): ExpenseCategoriesDeleted = run { it.delete(categoryIds) }

    companion object {
        /** Opened services, weakly keyed by their session. */
        private val opened = WeakHashMap<Session, ExpenseCategoriesService>()
        private val opening = Mutex()

        /**
         * A failed lookup and the creation happen under one lock, so no second service can be
         * built in between.
         */
        suspend fun forSession(session: Session): ExpenseCategoriesService = opening.withLock {
            synchronized(opened) { opened[session] }
                ?: ExpenseCategoriesService(
                    withContext(Dispatchers.IO) {
                        session.keep(session.shop.openExpenseCategories())
                    },
                ).also {
                    // Only reached after opening succeeds, so if openExpenseCategories throws,
                    // nothing is stored and the next call tries again.
                    synchronized(opened) { opened[session] = it }
                }
        }
    }
}
