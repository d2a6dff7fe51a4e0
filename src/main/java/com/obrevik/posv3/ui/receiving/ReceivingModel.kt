package com.obrevik.posv3.ui.receiving

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obrevik.pos.core.DraftDone
import com.obrevik.pos.core.DraftList
import com.obrevik.pos.core.DraftPage
import com.obrevik.pos.core.PageMessage
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.ReceivingFinish
import com.obrevik.pos.core.ReceivingLineEdit
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingModeOption
import com.obrevik.pos.core.ReceivingPaper
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.problemOf
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Maps a failure to the problem the receiving screen shows. */
fun receivingProblem(e: Throwable): RecvProblem =
    when (e) {
        is PosException.NoPermission ->
            RecvProblem(
                Words.t(
                    "problem_no_permission",
                    Words.label(e.module, e.module),
                ),
                Words.t(
                    if (e.canGrantSelf) "fix_no_permission_self" else "fix_no_permission_owner",
                ),
                RecvProblemKind.NoAccess,
            )
        is PosException.NoLocation ->
            RecvProblem(
                Words.line("rpos_receivings_no_location"),
                Words.t("fix_no_location"),
                RecvProblemKind.NoAccess,
            )
        is PosException.Busy ->
            RecvProblem(
                Words.t("problem_busy"),
                Words.t("fix_busy"),
                RecvProblemKind.Busy,
            )
        else -> problemOf(e).let { RecvProblem(it.text, it.fix) }
    }

/** A platform key translated in the reader's voice, with its own numbers. */
fun said(m: PageMessage): String = Words.format(m.key, m.args, m.suffix)

/**
 * Steps a keyed-quantity string by a whole number, keeping its shape — "2" in,
 * "3" out. A string that is not a number comes back unchanged.
 */
fun stepped(packs: String, step: Int): String {
    // BigDecimal rejects grouping commas and spaces, so "1,200" becomes "1200" before parsing.
    val s = packs.replace(",", "").trim()
    return try {
        // toPlainString keeps "10" from printing as "1E+1". "2.50" stepped by 1 gives "3.5";
        // "1,200" gives "1201".
        BigDecimal(s).add(BigDecimal(step)).stripTrailingZeros().toPlainString()
    } catch (e: NumberFormatException) {
        // A blank or non-numeric string falls here and comes back with its commas and spaces
        // intact.
        packs
    }
}

/**
 * The receiving screen's state: the page the core last drew, what was typed into each row,
 * the spinner counters, the slip in view and the draft queues. Every change is sent to the
 * core through [ReceivingService].
 *
 * Every launch goes through [scope] and runs on [main].
 */
class ReceivingModel(
    val session: Session,
    private val scope: CoroutineScope,
    start: RecvView = RecvView.Register,
) {
    // All work runs on the main dispatcher.
    private val main: MainCoroutineDispatcher = Dispatchers.Main.immediate

    /** The core handles, once open has reached them; null while the screen is opening. */
    var service: ReceivingService? by mutableStateOf(null)
        private set

    /** The register page the core last drew. */
    var screen: ReceivingScreen? by mutableStateOf(null)
        private set

    /** The page error from the last draw. */
    var error: PageMessage? by mutableStateOf(null)

    var problem: RecvProblem? by mutableStateOf(null)

    /** Set when a call is refused for lack of access; never cleared here. */
    var refused: RecvProblem? by mutableStateOf(null)
        private set

    /** Notice about work recovered from an earlier session. */
    var recovery: Notice? by mutableStateOf(null)

    var notice: Notice? by mutableStateOf(null)

    var canRetry: Boolean by mutableStateOf(false)
        private set

    /** Calls in flight. */
    var running: Int by mutableIntStateOf(0)
        private set

    /** 0 while quick, 1 after 300 ms, 2 after three seconds. */
    var slow: Int by mutableIntStateOf(0)
        private set

    /** What was typed into each row, by line id. */
    val fields: SnapshotStateMap<Long, LineFields> = mutableStateMapOf()

    /** The comment box; follows the core's value unless it has focus. */
    var comment: String by mutableStateOf("")
        private set
    /** As comment, for the reference box. */
    var reference: String by mutableStateOf("")
        private set
    var print: Boolean by mutableStateOf(false)
        private set

    /** The chosen payment type; reset to the first offered one when it is not among them. */
    var payment: String? by mutableStateOf(null)
    var tendered: String by mutableStateOf("")
    /** Bumped after each add so the scan line takes focus again. */
    var scanFocus: Int by mutableIntStateOf(0)
        private set

    /** Which receiving screen is showing. */
    var view: RecvView by mutableStateOf(start)

    /** The slip in view. */
    var paper: ReceivingPaper? by mutableStateOf(null)
        private set
    var slipProblem: RecvProblem? by mutableStateOf(null)
        private set
    /** True once the slip's paper came with the view or its read has ended. */
    var slipRead: Boolean by mutableStateOf(false)
        private set

    // Draft queue state.
    var drafts: DraftList? by mutableStateOf(null)
        private set
    var draft: DraftPage? by mutableStateOf(null)
        private set
    var flash: DraftDone? by mutableStateOf(null)
    var draftsProblem: RecvProblem? by mutableStateOf(null)
        private set
    var draftsRefused: Boolean by mutableStateOf(false)
        private set

    /** The modes offered; ORDER is left out. */
    val offered: List<ReceivingModeOption>
        get() = (screen?.modes ?: emptyList()).filter { it.mode != ReceivingMode.ORDER }

    /** Opens the core handles and shows the current view. */
    suspend fun start() = withContext(main) {
        open()
    }

    private suspend fun open() {
        // If the handles cannot be opened, the problem is shown with no retry and service stays
        // null.
        val s = try {
            ReceivingService.of(session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onProblem(e, null)
            return
        }
        service = s
        showRecovery(s)
        // The screen opens on whichever view the model was created with.
        when (val land = view) {
            RecvView.Register -> actNow { it.openPage() }
            is RecvView.Slip -> showSlip(land)
            is RecvView.Drafts -> showDrafts(land.tab)
            is RecvView.Draft -> openDraftNow(land.draftId)
        }
    }

    private fun showRecovery(r: ReceivingService) {
        // The flag lives on the service, so the notice is told at most once for it.
        if (r.recoveryTold) return
        r.recoveryTold = true
        val re = r.recovery ?: return
        recovery = when {
            // A recovery problem is reported in place of any restored lines.
            re.problem != null -> Notice(
                Words.t("recv_recovery_problem_title"),
                Words.t("recv_recovery_problem"), true,
            )
            // Restored work with no lines shows no notice.
            re.restored && re.lines > 0 -> Notice(
                Words.t("recv_recovery_title"),
                Words.t("recv_recovery", re.lines),
            )
            else -> null
        }
    }

    /**
     * The path every acting call takes: send the rows typed since the last send, run the
     * action with the spinner counters held, and report a failure as a problem.
     */
    private suspend fun <T> run(again: (suspend () -> Unit)?, action: suspend (ReceivingService) -> T): T? {
        // Without a service every call does nothing and returns null.
        val s = service ?: return null
        running += 1
        // The first mark comes 300 ms after the call starts and the second 2,700 ms after that,
        // three seconds in all.
        val timer = scope.launch(main) {
            delay(300)
            slow = 1
            delay(2_700)
            slow = 2
        }
        return try {
            // Rows typed since the last send go first, so the action works on the current values;
            // each is marked sent only once its send has gone through.
            for ((line, edit) in typed()) {
                s.editLine(line, edit)
                fields[line]?.markSent()
            }
            val r = action(s)
            // A pending retry or a refusal keeps its message; otherwise a success clears the last
            // problem.
            if (retry == null && refused == null) problem = null
            r
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onProblem(e, again)
            null
        } finally {
            timer.cancel()
            running -= 1
            // The counter is shared, so slow is reset only when the last call in flight ends.
            if (running == 0) slow = 0
        }
    }

    private fun onProblem(e: Throwable, again: (suspend () -> Unit)?) {
        val p = receivingProblem(e)
        // Only a Busy problem offers a retry, and it replaces any earlier offer.
        val offer = if (p.kind == RecvProblemKind.Busy) again else null
        retry = offer
        canRetry = offer != null
        // A refusal shows on its own and clears the general problem, so only one message is up.
        if (p.kind == RecvProblemKind.NoAccess) {
            refused = p
            problem = null
        } else {
            problem = p
        }
    }

    /** What tryAgain re-runs; offered only after a Busy problem. */
    private var retry: (suspend () -> Unit)? = null
    fun tryAgain() {
        val again = retry ?: return
        // Cleared before launching, so a second tap cannot run it twice; a new Busy failure sets a
        // fresh retry.
        retry = null
        canRetry = false
        problem = null
        scope.launch(main) { again() }
    }

    private fun typed(): List<Pair<Long, ReceivingLineEdit>> =
        (screen?.lines ?: emptyList()).mapNotNull { line ->
            val f = fields[line.line]
            if (f == null || !f.changed(line)) null else line.line to f.form(line)
        }

    /** Runs an action and draws the page it returns. */
    fun act(action: suspend (ReceivingService) -> Drawn): Job = scope.launch(main) { actNow(action) }

    private suspend fun actNow(action: suspend (ReceivingService) -> Drawn) {
        // A retry re-runs the whole action, including the send of whatever rows are typed at that
        // moment.
        val drawn = run({ actNow(action) }) { action(it) } ?: return
        draw(drawn)
    }

    /** Runs a write without the spinner; a failure is still reported as a problem. */
    private suspend fun quiet(action: suspend (ReceivingService) -> Unit) {
        val s = service ?: return
        try { action(s) } catch (e: CancellationException) { throw e } catch (e: Throwable) {
            onProblem(e) { quiet(action) }
        }
    }

    private fun draw(drawn: Drawn) {
        val p = drawn.screen
        screen = p
        // Rebuild each row's fields from the new page, carrying over what was typed.
        val next = LinkedHashMap<Long, LineFields>()
        for (line in p.lines) {
            val f = LineFields(line)
            fields[line.line]?.let { f.carryFrom(it) }
            next[line.line] = f
        }
        // The map is edited in place: rows no longer on the page are dropped, then the rebuilt
        // rows replace the rest.
        fields.keys.retainAll(next.keys)
        fields.putAll(next)
        error = drawn.page.error
        // A box with focus is not overwritten while it is being typed in.
        if (!commentFocused) comment = p.comment
        if (!referenceFocused) reference = p.reference
        print = p.printAfterSale
        val types = p.paymentOptions.map { it.paymentType }
        // When no payment types are offered this sets payment to null.
        if (payment !in types) payment = types.firstOrNull()
        // An empty cart also clears the amount tendered.
        if (p.lines.isEmpty()) tendered = ""
    }

    var commentFocused = false
    var referenceFocused = false
    private var commentJob: Job? = null
    private var referenceJob: Job? = null

    fun changeMode(mode: ReceivingMode) {
        val s = screen
        if (s == null || mode == s.mode) return
        act { changeModeCall(it, mode, s) }
    }

    fun changeSource(source: Long) {
        val s = screen
        if (s == null || source == s.source) return
        act { changeSourceCall(it, s, source) }
    }

    fun changeDestination(destination: Long) {
        val s = screen
        if (s == null || destination == s.destination) return
        act { changeDestinationCall(it, s, destination) }
    }

    fun addItem(typed: String): Job? {
        val ref = typed.trim()
        if (ref.isEmpty()) return null
        return scope.launch(main) {
            actNow { it.addItem(ref) }
            // Bumped after the add has ended, whether or not it succeeded, since actNow reports
            // failures instead of throwing.
            scanFocus += 1
        }
    }

    /** Item suggestions as (value, label); null when there is no service or the lookup fails. */
    suspend fun suggestItems(term: String): List<Pair<String, String>>? = try {
        withContext(main) {
            service?.searchItems(term)?.map { it.value to it.label }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }

    fun selectSupplier(typed: String): Boolean {
        // Only all-digit input counts; "0042" gives 42, while "12a", or digits too long for a
        // Long, give false.
        val typed = typed.trim().takeIf { it.isNotEmpty() && it.all(Char::isDigit) }?.toLongOrNull()
            ?: return false
        act { it.selectSupplier(typed) }
        return true
    }

    /** Supplier suggestions as (id, label); null when there is no service or the lookup fails. */
    suspend fun suggestSuppliers(term: String): List<Pair<String, String>>? = try {
        withContext(main) {
            service?.searchSuppliers(term)?.map { it.supplierId.toString() to it.label }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }

    fun removeSupplier(): Job = act { it.removeSupplier() }

    /** Sends one row's typed values now. */
    fun sendLine(line: ReceivingScreenLine) {
        val f = fields[line.line] ?: return
        val edit = f.form(line)
        // Marked sent first, so the typed() inside run does not send this row a second time.
        f.markSent()
        act { it.editLine(line.line, edit) }
    }

    fun step(line: ReceivingScreenLine, step: Int) {
        val f = fields[line.line] ?: return
        f.packs = stepped(f.packs, step)
        sendLine(line)
    }

    fun deleteLine(line: ReceivingScreenLine) {
        // Dropped first so the deleted row's values are not sent as an edit with the delete.
        fields.remove(line.line)
        act { it.deleteLine(line.line) }
    }

    /** Comment and reference edits are sent quietly after a 300 ms pause. */
    fun typeComment(text: String) {
        comment = text
        // Each keystroke restarts the 300 ms wait, so only the text left after a pause is sent.
        commentJob?.cancel()
        commentJob = scope.launch(main) {
            delay(300)
            quiet { it.typeComment(text) }
        }
    }

    fun typeReference(text: String) {
        // Capped at 32 characters before it reaches both the box and the core.
        val text = text.take(32)
        reference = text
        referenceJob?.cancel()
        referenceJob = scope.launch(main) {
            delay(300)
            quiet { it.typeReference(text) }
        }
    }

    fun tickPrint(ticked: Boolean) {
        print = ticked
        scope.launch(main) { quiet { it.tickPrint(ticked) } }
    }

    fun cancel() {
        // Typed values are dropped so nothing is sent ahead of the cancel.
        fields.clear()
        act { it.cancel() }
    }

    /** Sends what's typed, then finishes the receiving and shows its slip. */
    fun finish(): Job = scope.launch(main) {
        val s = service ?: return@launch
        if (screen == null) return@launch
        // Pending debounced sends are dropped; the finish carries comment and reference itself.
        commentJob?.cancel()
        referenceJob?.cancel()
        if (typed().isNotEmpty()) {
            // No retry is offered. The typed() inside run sends the rows, so a failed finish leaves
            // them for the next try; reopening the register gives a fresh cart version.
            val drawn = run(null) { s.openPage() } ?: return@launch
            draw(drawn)
            // A page error after the edits stops the finish, so the error stays in view.
            if (drawn.page.error != null) return@launch
        }
        // Read after any redraw, so the cart version sent is the latest one.
        val landed = screen ?: return@launch
        // A requisition sends no print, payment or tendered; the reference goes only in RECEIVE
        // mode.
        val requisition = landed.mode == ReceivingMode.REQUISITION
        val ready = ReceivingFinish(
            landed.cartVersion,
            comment,
            if (landed.mode == ReceivingMode.RECEIVE) reference else null,
            if (requisition) null else print,
            if (requisition) null else payment,
            if (requisition) null else tendered.trim(),
        )
        val done = run(null) { finishCall(it, ready) } ?: return@launch
        // A receiving id of zero or less means nothing was saved; the returned page, with its
        // error, is drawn instead.
        if (done.receivingId <= 0) {
            draw(done.drawn)
            return@launch
        }
        // Saved: clear the typed rows and show the slip.
        fields.clear()
        tendered = ""
        draw(done.drawn)
        error = null
        // The paper from the finish goes with the view, so the slip needs no second read.
        openSlipNow(RecvView.Slip(done.receivingId, done.paper, true))
    }

    /** Tells the user a new supplier can be added later. */
    fun addSupplierLater() {
        notice = Notice(Words.line("receivings_new_supplier"), Words.t("recv_add_supplier_later"))
    }

    /** Shows the supplier form's message, if any, and selects the saved supplier. */
    fun supplierSaved(supplierId: Long, said: String = "") {
        if (said.isNotEmpty()) notice = Notice(said, "", success = true)
        act { it.selectSupplier(supplierId) }
    }

    /** Shows a problem raised by the supplier form; no retry is offered. */
    fun supplierFormProblem(e: Throwable) {
        // An earlier retry is dropped so tryAgain cannot re-run an unrelated action.
        retry = null
        canRetry = false
        problem = receivingProblem(e)
    }

    private suspend fun openSlipNow(v: RecvView.Slip) {
        view = v
        showSlip(v)
    }

    /** Opens the slip of a saved receiving. */
    fun openReceipt(receivingId: Long) { scope.launch(main) { openSlipNow(RecvView.Slip(receivingId, null, false)) } }

    private suspend fun showSlip(v: RecvView.Slip) {
        slipProblem = null
        paper = v.paper
        // True at once when the paper came with the view; otherwise set after the read below.
        slipRead = v.paper != null
        if (v.paper != null) return // the paper came with the view
        val s = service ?: return
        try { paper = s.receipt(v.receivingId) } catch (e: CancellationException) { throw e } catch (e: Throwable) {
            slipProblem = receivingProblem(e)
        }
        // Set even when the read failed, so the view can show slipProblem in place of a spinner.
        slipRead = true
    }

    fun backToReceiving() {
        view = RecvView.Register
        flash = null
        act { it.openPage() }
    }

    // Draft queue calls report their problems on their own panel, not the register's.

    private suspend fun <T> draftsRun(work: suspend (ReceivingService) -> T): T? {
        val s = service ?: return null
        running += 1
        // Draft calls have only the first slow mark.
        val timer = scope.launch(main) {
            delay(300)
            slow = 1
        }
        return try {
            val r = work(s)
            draftsProblem = null
            r
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val p = receivingProblem(e)
            draftsProblem = p
            if (p.kind == RecvProblemKind.NoAccess) draftsRefused = true
            null
        } finally {
            timer.cancel()
            running -= 1
            if (running == 0) slow = 0
        }
    }

    fun openDrafts(tab: String? = null) {
        flash = null
        val t = tab ?: drafts?.tab
        // The view switches at once with the known tab; showDrafts replaces it with the tab the
        // core returns.
        view = RecvView.Drafts(t)
        scope.launch(main) { showDrafts(tab ?: drafts?.tab) }
    }

    private suspend fun showDrafts(tab: String?) {
        val list = draftsRun { it.fetchDrafts(tab ?: "") } ?: return
        drafts = list
        view = RecvView.Drafts(list.tab)
    }

    fun pickTab(tab: String) {
        // Picking the tab already shown does not reload.
        if (drafts?.tab == tab) return
        flash = null
        scope.launch(main) { showDrafts(tab) }
    }

    fun backToDrafts() { scope.launch(main) { showDrafts(drafts?.tab) } }

    fun openDraft(draftId: Long) { scope.launch(main) { openDraftNow(draftId) } }

    private suspend fun openDraftNow(draftId: Long) {
        // draftsRun returns null on failure, so the page is wrapped; a null page then means the
        // draft is gone rather than that the call failed.
        val found = draftsRun { it.openDraft(draftId) } ?: return
        val page = found.value
        if (page != null) {
            draft = page
            view = RecvView.Draft(draftId)
            return
        }
        // The draft is gone: say so and go back to the list.
        flash = DraftDone(false, PageMessage("rpos_drafts_not_found", emptyList(), null), 0L)
        showDrafts(drafts?.tab)
    }

    fun approve(d: DraftPage): Job = scope.launch(main) {
        val done = draftsRun { approveDraftCall(it, d) } ?: return@launch
        flash = done
        // The draft is reopened to show its state after the approval.
        openDraftNow(d.draftId)
    }

    fun reject(d: DraftPage, reason: String): Job = scope.launch(main) {
        val done = draftsRun { it.rejectDraftPage(d, reason) } ?: return@launch
        flash = done
        openDraftNow(d.draftId)
    }

    /** Wraps a lookup's result so that a null answer is told apart from a failed call. */
    internal class Found<T>(val value: T)

}
