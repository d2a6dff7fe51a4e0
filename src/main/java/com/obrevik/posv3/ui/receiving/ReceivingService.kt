package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.DraftDone
import com.obrevik.pos.core.DraftList
import com.obrevik.pos.core.DraftPage
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.ReceivingFinish
import com.obrevik.pos.core.ReceivingLineEdit
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingPaper
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.pos.core.ReceivingSession
import com.obrevik.pos.core.ReceivingView
import com.obrevik.pos.core.Recovery
import com.obrevik.pos.core.Suggestion
import com.obrevik.pos.core.SupplierSuggestion
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The receiving screen's service, one per session. Every call runs on the IO
 * dispatcher, one at a time.
 */
class ReceivingService private constructor(
    private val session: ReceivingSession,
    /** The unfinished receivings found when the service opened ([ReceivingSession.recovery]). */
    val recovery: Recovery?,
    private val timezone: String,
) {
    /** Whether the recovery has already been told to the user; set by the caller. */
    @Volatile var recoveryTold = false
    /** Calls on the session run one at a time. */
    private val queue = Mutex()

    /** The current time, read in the shop's timezone. */
    fun now(): String = ShopClock.now(timezone)

    /**
     * The IO switch happens before the lock is taken, so waiting never blocks the caller's thread.
     * Mutex is not reentrant, so an action that called run again would wait on itself forever.
     */
    private suspend fun <T> run(action: (ReceivingSession) -> T): T = withContext(Dispatchers.IO) {
        queue.withLock { action(session) }
    }

    /**
     * Runs [action] and reads the screen with the same "now", both in one
     * serialised call.
     */
    private suspend fun draw(action: (ReceivingSession, String) -> ReceivingView): Drawn = run { s ->
        val now = now()
        // The action and the screen read share one lock hold, so no other call can change the
        // session between them and both see the same "now".
        val view = action(s, now)
        Drawn(view, s.screen(now))
    }

    suspend fun page() = draw { s, _ -> s.page() }

    suspend fun changeMode(mode: ReceivingMode, source: Long, destination: Long) =
        draw { s, _ -> s.changeMode(mode, source, destination) }

    suspend fun addItem(item: String): Drawn =
        draw { s, _ -> s.addItem(item) }

    suspend fun editLine(line: Long, edit: ReceivingLineEdit): Drawn =
        draw { s, now -> s.editLine(line, edit, now) }

    suspend fun deleteLine(line: Long): Drawn =
        draw { s, _ -> s.deleteLine(line) }

    suspend fun selectSupplier(supplierId: Long): Drawn =
        draw { s, _ -> s.selectSupplier(supplierId) }

    suspend fun removeSupplier(): Drawn =
        draw { s, _ -> s.removeSupplier() }

    suspend fun cancel(): Drawn =
        draw { s, _ -> s.cancel() }

    /**
     * These setters return the session's own result and do not re-read the screen, so the caller's
     * view stays as it was.
     */
    suspend fun setComment(comment: String) = run { it.setComment(comment) }

    suspend fun setReference(reference: String) = run { it.setReference(reference) }

    suspend fun setPrintAfterSale(ticked: Boolean) = run { it.setPrintAfterSale(ticked) }

    /**
     * Finishes the receiving and, when the result names a receiving id, reads
     * its receipt. The id is 0 when there is none.
     */
    suspend fun finish(form: ReceivingFinish): Finished = run { s ->
        val now = now()
        val view = s.finish(form, now)
        // A missing receipt or a non-positive id both become 0, so the paper read below is
        // skipped.
        val id = view.receipt?.receivingId?.takeIf { it > 0 } ?: 0L
        // A failed receipt read leaves the paper out; the finish itself stands.
        val paper = if (id > 0) {
            // Only PosException is caught here; any other failure still propagates, even though
            // the finish above has already happened.
            try {
                s.receipt(id, now)
            } catch (e: PosException) {
                null
            }
        } else null
        Finished(Drawn(view, s.screen(now)), id, paper)
    }

    suspend fun receipt(receivingId: Long): ReceivingPaper? = run { it.receipt(receivingId, now()) }

    suspend fun searchItems(term: String): List<Suggestion> = run { it.searchItems(term) }

    suspend fun searchSuppliers(term: String): List<SupplierSuggestion> = run { it.searchSuppliers(term) }

    // --- Drafts ---------------------------------------------------------------

    /** The drafts on [tab]. */
    suspend fun drafts(tab: String): DraftList = run { it.drafts(tab, now()) }

    suspend fun draft(draftId: Long): DraftPage = run { it.draft(draftId) }

    suspend fun approveDraft(draftId: Long): DraftDone = run { it.approveDraft(draftId, now()) }

    suspend fun rejectDraft(draftId: Long, reason: String): DraftDone =
        run { it.rejectDraft(draftId, reason, now()) }

    companion object {
        /** One open service per session. */
        private val opened = WeakHashMap<Session, ReceivingService>()

        /** Open — or return this session's open — receiving service. */
        suspend fun of(session: Session): ReceivingService = withContext(Dispatchers.IO) {
            // WeakHashMap is not thread-safe, so every read and write goes through this lock. An
            // entry goes once its Session key is otherwise unreachable.
            synchronized(opened) {
                opened[session] ?: run {
                    // This runs inside the lock, so two callers racing for the same session open
                    // only one receiving.
                    val service = session.keep(session.shop.openReceiving(session.now()))
                    // Recovery is read once, when the service opens, and kept for the service's
                    // life.
                    ReceivingService(service, service.recovery(), session.info.timezone)
                        .also { opened[session] = it }
                }
            }
        }

        /**
         * Form state into the edit the core reads. The typed numbers are trimmed;
         * serial and expiry are sent only for serialized lines.
         */
        fun lineForm(
            line: ReceivingScreenLine,
            packs: String,
            cost: String,
            srp: String,
            pack: String,
            serial: String,
            expiry: String,
        ) = ReceivingLineEdit(
            cost = cost.trim(),
            srp = srp.trim(),
            packs = packs.trim(),
            packSize = pack.trim(),
            serialNumber = if (line.isSerialized) serial else "",
            expiry = if (line.isSerialized) expiry else "",
        )
    }
}
