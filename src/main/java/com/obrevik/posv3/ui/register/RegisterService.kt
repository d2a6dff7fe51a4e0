package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.BuyerFields
import com.obrevik.pos.core.CartLine
import com.obrevik.pos.core.CompleteResult
import com.obrevik.pos.core.CustomerSuggestion
import com.obrevik.pos.core.DiscountKind
import com.obrevik.pos.core.LineEdit
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.Recovery
import com.obrevik.pos.core.RegisterSession
import com.obrevik.pos.core.RegisterView
import com.obrevik.pos.core.RegisterViewSaved
import com.obrevik.pos.core.SaleDocument
import com.obrevik.pos.core.SaleMode
import com.obrevik.pos.core.Suggestion
import com.obrevik.pos.core.SuspendedList
import com.obrevik.pos.core.TileHeld
import com.obrevik.pos.core.TilesPage
import com.obrevik.pos.core.TilesQuery
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import java.util.WeakHashMap
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The register's service. Every gesture maps to one mutation on the [RegisterSession];
 * mutators return the fresh [RegisterView] snapshot together with the next screen.
 *
 * Memoized per [Session], so the open cart survives register navigation for the life
 * of the session.
 */
class RegisterService private constructor(
    private val session: RegisterSession,
    val recovery: Recovery,
    private val timezone: String,
    val hasCustomers: Boolean,
    val hasItems: Boolean = false,
    /** Invoked after a sale completes with a saved result. */
    private val afterSave: () -> Unit = {},
    /**
     * Persists this register's view settings; null = local-only, in which case
     * [saveView] does nothing.
     */
    private val viewSaver: ((String) -> RegisterViewSaved)? = null,
) {
    /** Serializes every engine call of this register: one in-flight call at a time. */
    private val queue = Mutex()

    /** Whether the recovery prompt has already been shown for this service. */
    @Volatile
    var recoveryShown: Boolean = false

    /** Shop-clock timestamp in the register's time zone. */
    fun now(): String = ShopClock.now(timezone)

    /** Every engine call funnels through here: one serialized lane, run on the IO dispatcher. */
    private suspend fun <T> run(action: (RegisterSession) -> T): T = queue.withLock {
        // The mutex stays held for the whole IO-dispatched call, so a second gesture waits rather
        // than interleaving with this one on the session.
        withContext(Dispatchers.IO) { action(session) }
    }

    /**
     * Flush this register's view settings on the same serialized lane; returns null
     * without doing anything when no saver is bound.
     */
    suspend fun saveView(view: String): RegisterViewSaved? {
        val save = viewSaver ?: return null
        // Uses the same mutex as engine calls, so a view save never runs in the middle of a
        // mutation.
        return queue.withLock { withContext(Dispatchers.IO) { save(view) } }
    }

    /**
     * Mutation → fresh snapshot, serialized: the view the mutator returns and the next
     * screen are taken in the same engine call with one timestamp.
     */
    private suspend fun draw(action: (RegisterSession, String) -> RegisterView): Drawn =
        run { s -> val now = now(); Drawn(action(s, now), s.screen(now)) }

    // Produces no change, yet still takes the lock and returns a fresh screen.
    suspend fun page(): Drawn = draw { s, _ -> s.page() }

    suspend fun addItem(item: String): Drawn = draw { s, _ -> s.addItem(item) }

    suspend fun editLine(line: Long, edit: LineEdit): Drawn = draw { s, _ -> s.editLine(line, edit) }

    suspend fun deleteLine(line: Long): Drawn = draw { s, _ -> s.deleteLine(line) }

    suspend fun setModeAndBranch(mode: SaleMode, branch: Long): Drawn =
        draw { s, _ -> s.setModeAndBranch(mode, branch) }

    suspend fun selectCustomer(customerId: Long): Drawn =
        draw { s, _ -> s.selectCustomer(customerId) }

    suspend fun removeCustomer(): Drawn = draw { s, _ -> s.removeCustomer() }

    suspend fun setPaymentType(paymentType: String): Drawn =
        draw { s, _ -> s.setPaymentType(paymentType) }

    suspend fun addPayment(paymentType: String, amount: String): Drawn =
        draw { s, _ -> s.addPayment(paymentType, amount) }

    suspend fun deletePayment(key: String): Drawn = draw { s, _ -> s.deletePayment(key) }

    // Hold is the engine's suspend; like cancel and discard, it receives the same timestamp the
    // screen is drawn with.
    suspend fun hold(): Drawn = draw { s, now -> s.suspend(now) }

    suspend fun unsuspend(saleId: Long): Drawn = draw { s, _ -> s.unsuspend(saleId) }

    suspend fun cancel(): Drawn = draw { s, now -> s.cancel(now) }

    suspend fun discardSuspendedSale(): Drawn = draw { s, now -> s.discardSuspendedSale(now) }

    // These setters return Unit: no fresh view is produced for them.
    suspend fun setComment(comment: String) = run { it.setComment(comment) }

    suspend fun setInvoiceNumber(number: String) = run { it.setInvoiceNumber(number) }

    suspend fun setPriceWorkOrders(priced: Boolean) = run { it.setPriceWorkOrders(priced) }

    suspend fun setPrintAfterSale(ticked: Boolean) = run { it.setPrintAfterSale(ticked) }

    suspend fun setBuyer(fields: BuyerFields) = run { it.setBuyer(fields) }

    /**
     * One serialized engine call: set the buyer (when given), complete, and derive the
     * next screen. On a saved result the post-save hook runs and, for a positive sale id,
     * the receipt is fetched; a [PosException] while fetching it leaves the receipt null.
     */
    suspend fun complete(buyer: BuyerFields?): Completed = run { s ->
        val now = now()
        // The buyer is set inside the same locked call as complete, so no other gesture can change
        // the sale between the two.
        buyer?.let { s.setBuyer(it) }
        val result = s.complete(now)
        var receipt: Receipt? = null
        if (result is CompleteResult.Saved) {
            // Runs while the lock is held and on the IO dispatcher, only for a saved result.
            afterSave()
            // A non-positive sale id skips the receipt fetch, and the receipt stays null.
            if (result.document.saleId > 0) {
                // The sale is already saved and the hook has run, so a receipt failure is dropped
                // rather than failing the whole completion.
                try { receipt = s.receipt(result.document.saleId, now) } catch (_: PosException) {}
            }
        }
        // Result, screen and receipt all share one timestamp.
        Completed(result, s.screen(now), now, receipt)
    }

    /** Opens cash with [amount] and returns the result together with the next screen, in one call. */
    suspend fun openCash(amount: String): CashOpened = run { s ->
        val now = now()
        // The open and the next screen use one timestamp and one locked call, so the screen
        // reflects this open.
        val opened = s.openCash(amount, now)
        CashOpened(opened, s.screen(now))
    }

    suspend fun searchItems(term: String): List<Suggestion> = run { it.searchItems(term) }

    /** Tiles panel data; a negative [page] is treated as 0. */
    suspend fun tiles(tab: String?, search: String?, page: Int): TilesPage =
        run { it.tiles(TilesQuery(tab.orEmpty(), search.orEmpty(), page.coerceAtLeast(0).toUInt()), now()) }

    /** Per-tile held counts, on the same serialized lane as the sale mutations. */
    suspend fun tilesHeld(): List<TileHeld> = run { it.tilesHeld() }

    suspend fun searchCustomers(term: String): List<CustomerSuggestion> =
        run { it.searchCustomers(term) }

    suspend fun searchGiftCards(term: String): List<String> = run { it.searchGiftCards(term) }

    suspend fun suspendedSales(): SuspendedList = run { it.suspendedSales() }

    suspend fun reprint(saleId: Long): SaleDocument = run { it.reprint(saleId) }

    /** The receipt document for [saleId], stamped with [now]. */
    suspend fun receipt(saleId: Long): Receipt = run { it.receipt(saleId, now()) }

    companion object {
        const val AMOUNT_ENTRY = 2L

        /** Register services keyed by the live [Session] object. */
        private val opened = WeakHashMap<Session, RegisterService>()

        /**
         * Returns the memoized service for [session], building one on the IO dispatcher
         * when none exists yet. If another caller stored one meanwhile, that one wins.
         */
        suspend fun of(session: Session): RegisterService {
            // Look up under the lock, but build outside it: synchronized cannot span the
            // suspending withContext, and WeakHashMap is not thread-safe, so every access goes
            // through this lock.
            synchronized(opened) { opened[session] }?.let { return it }
            // Two callers that both miss may each build a service here, and so each open a
            // register on the session; only the one stored first is kept.
            val made = withContext(Dispatchers.IO) {
                // Kept by the session, so the register closes when the session does.
                val register = session.keep(session.shop.openRegister(session.now()))
                RegisterService(
                    register,
                    register.recovery(),
                    session.info.timezone,
                    // The customer and item forms are offered only where the menu has their module.
                    session.menu.any { it.moduleId == "customers" },
                    session.menu.any { it.moduleId == "items" },
                    // The layout choice is kept per device and person in the device file.
                    viewSaver = session.shop.let { shop -> { view: String -> shop.setRegisterView(view) } },
                )
            }
            // getOrPut keeps an entry stored meanwhile and drops this one. The weak key lets the
            // entry go once the Session is unreachable.
            return synchronized(opened) { opened.getOrPut(session) { made } }
        }

        /**
         * The edit for the in-cart line editor. The discount kind is left null unless the
         * user changed it from the line's stored kind. A serialized line keeps its stored
         * quantity and is the only kind that sends a serial; the total is only sent for
         * item type 2. The price is only taken from the form when it may be changed.
         */
        fun lineForm(
            line: CartLine,
            canChangePrice: Boolean,
            price: String,
            quantity: String,
            discount: String,
            kind: DiscountKind,
            serial: String,
            total: String,
        ): LineEdit = LineEdit(
            if (canChangePrice) price.trim() else line.price,
            if (line.isSerialized) line.quantity else quantity.trim(),
            discount.trim(),
            if (kind == line.discountKind) null else kind,
            null,
            if (line.isSerialized) serial else null,
            line.location,
            if (line.itemType == 2L) total.trim() else null,
        )
    }
}
