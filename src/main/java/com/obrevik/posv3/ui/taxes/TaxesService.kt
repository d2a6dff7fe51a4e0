/*
 * Gives coroutine callers one shared service per Session over a blocking tax session. forSession
 * builds the service on first use and reuses it afterwards, and every other method passes its
 * arguments straight to the tax session through run.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxCategoriesSaved
import com.obrevik.pos.core.TaxCategoriesTab
import com.obrevik.pos.core.TaxCategoryRow
import com.obrevik.pos.core.TaxCodeRow
import com.obrevik.pos.core.TaxCodesSaved
import com.obrevik.pos.core.TaxCodesTab
import com.obrevik.pos.core.TaxJurisdictionRow
import com.obrevik.pos.core.TaxJurisdictionsSaved
import com.obrevik.pos.core.TaxJurisdictionsTab
import com.obrevik.pos.core.TaxRateFields
import com.obrevik.pos.core.TaxRateForm
import com.obrevik.pos.core.TaxRateSaved
import com.obrevik.pos.core.TaxRatesDeleted
import com.obrevik.pos.core.TaxRatesList
import com.obrevik.pos.core.TaxRatesQuery
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.pos.core.TaxesSession
import com.obrevik.posv3.shop.Session

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Wraps the shop's tax session. Every call hops to Dispatchers.IO and serializes
 * through a mutex, so a second call cannot land between a save and a following read.
 *
 * Created once per session and reused by every taxes call; the tax session is
 * handed to Session.keep when it is opened.
 */
class TaxesService private constructor(private val taxes: TaxesSession) {
    private val queue = Mutex()

    /**
     * The lock is taken before switching to IO, so waiting callers suspend instead of holding an
     * IO thread. Because the lock is held for the whole blocking call, a slow call delays every
     * later call on this service.
     */
    private suspend fun <T> run(work: (TaxesSession) -> T): T = queue.withLock {
        withContext(Dispatchers.IO) { work(taxes) }
    }

    suspend fun screen(): TaxesScreen = run { it.screen() }
    suspend fun codes(): TaxCodesTab = run { it.codes() }
    suspend fun jurisdictions(): TaxJurisdictionsTab = run { it.jurisdictions() }
    suspend fun categories(): TaxCategoriesTab = run { it.categories() }

    suspend fun saveCodes(rows: List<TaxCodeRow>): TaxCodesSaved = run { it.saveCodes(rows) }
    suspend fun saveJurisdictions(rows: List<TaxJurisdictionRow>): TaxJurisdictionsSaved =
        run { it.saveJurisdictions(rows) }
    suspend fun saveCategories(rows: List<TaxCategoryRow>): TaxCategoriesSaved =
        run { it.saveCategories(rows) }

    suspend fun list(query: TaxRatesQuery): TaxRatesList = run { it.list(query) }

    suspend fun rateForm(taxRateId: Long?): TaxRateForm = run { it.rateForm(taxRateId) }
    suspend fun saveRate(taxRateId: Long?, fields: TaxRateFields): TaxRateSaved =
        run { it.saveRate(taxRateId, fields) }

    suspend fun deleteRates(taxRateIds: List<Long>): TaxRatesDeleted = run { it.deleteRates(taxRateIds) }

    companion object {
        /**
         * Entries are keyed weakly by Session, so an entry can be dropped once nothing else holds
         * its Session. WeakHashMap is not thread-safe, hence the synchronized blocks around each
         * access.
         */
        private val opened = WeakHashMap<Session, TaxesService>()
        private val opening = Mutex()

        /**
         * The opening lock makes concurrent first calls for one session share a single openTaxes.
         * It is held across that IO call, so openings for different sessions also wait on each
         * other.
         */
        suspend fun forSession(session: Session): TaxesService = opening.withLock {
            synchronized(opened) { opened[session] }?.let { return it }
            // If openTaxes or keep throws, nothing is stored, and the next call tries to open
            // again.
            val taxes = withContext(Dispatchers.IO) { session.keep(session.shop.openTaxes()) }
            val created = TaxesService(taxes)
            synchronized(opened) { opened[session] = created }
            created
        }
    }
}
