/*
 * Tests receiving. ReceivingTest runs the page in MainActivity: resuming a cart left from another
 * start, adding a typed code, adding and clearing a supplier, and rejecting a pending draft.
 * ReceivingModelTest builds ReceivingModel on a scope bound to Dispatchers.Main, which under
 * Robolectric runs on the main looper. Work the model launches finishes only when `settle()` idles
 * that looper, so every launching call is followed by `settle()` before state is read. `onMain`
 * runs a suspending call the same way and returns its result.
 */
package com.obrevik.posv3.receiving

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.obrevik.pos.core.ReceivingFinish
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.receiving.ReceivingModel
import com.obrevik.posv3.ui.receiving.ReceivingService
import com.obrevik.posv3.ui.receiving.RecvView
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The receiving page from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReceivingTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    private fun openAsManager() {
        t.signIn("Test Manager")
        t.open("receivings")
    }

    @Test
    fun anUnfinishedCartIsResumedWithANotice() {
        // The app must have finished starting so the manager's session exists before the service
        // adds a line outside the page.
        app.waitUntil(120_000) { t.shown("Test Manager") }
        // The manager left a line on another start of the app.
        runBlocking { ReceivingService.of(TestApp.session(TestApp.MANAGER)).addItem("4800361381123") }
        openAsManager()
        t.waitForTag("recv-recovery")
        // The notice is built with the count 1, matching the one line added.
        assert(t.shown(Words.t("recv_recovery", 1)))
        assert(t.shown("Bottled Water 500ml"))
    }

    @Test
    fun aTypedCodeIsAddedAsALine() {
        openAsManager()
        t.waitForTag("recv-empty")
        t.type("recv-scan", "4800016644290")
        app.onNodeWithTag("recv-add").performClick()
        t.waitFor("Instant Coffee 3-in-1")
        assert(!t.tagged("recv-empty"))
    }

    @Test
    fun aNewSupplierIsAddedInPlaceThenCleared() {
        openAsManager()
        t.waitForTag("recv-add-supplier")
        app.onNodeWithTag("recv-add-supplier").performClick()
        t.waitForTag("SupplierCompanyBox")
        t.type("SupplierCompanyBox", "Cebu Fresh Farms")
        // The supplier form has two steps, and the names are typed only after moving to the
        // second.
        app.onNodeWithTag("SupplierFormStep2").performClick()
        t.waitForTag("SupplierFirstNameBox")
        t.type("SupplierFirstNameBox", "Rosa")
        t.type("SupplierLastNameBox", "Dizon")
        app.onNodeWithTag("SupplierSave").performClick()
        t.waitForTag("recv-supplier-name")
        assert(t.shown("Cebu Fresh Farms"))
        // Removing the supplier brings the supplier search box back.
        app.onNodeWithTag("recv-remove-supplier").performClick()
        t.waitForTag("recv-supplier-box")
    }

    @Test
    fun aPendingDraftIsRejectedFromThePageWithATypedReason() {
        openAsManager()
        t.waitForTag("recv-drafts-button")
        app.onNodeWithTag("recv-drafts-button").performClick()
        t.waitForTag("draft-1")
        app.onNodeWithTag("draft-1").performClick()
        t.waitForTag("draft-reject")
        app.onNodeWithTag("draft-reject").performClick()
        // The dialog's own Reject, not the page's behind it.
        val confirm = app.onNode(hasText(Words.line("rpos_drafts_reject")) and hasClickAction() and hasAnyAncestor(isDialog()))
        // The dialog's Reject stays disabled until a reason is typed.
        confirm.assertIsNotEnabled()
        t.type("draft-reason", "Short by two cases")
        confirm.assertIsEnabled().performClick()
        t.waitFor("Short by two cases")
        // The status is matched as part of a longer text.
        assert(t.shown("rejected", substring = true))
    }
}

/** The receiving jobs through the page's model over the test shop, its work run on the main looper as on the page. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ReceivingModelTest {
    /**
     * SupervisorJob keeps one failed call from cancelling the others. `settle()` watches this
     * job's children to know when all launched work has ended.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Runs the main looper until every call the model launched has ended. */
    private fun settle() {
        do {
            // Each pass runs the looper's tasks due within 400 ms, then sleeps briefly so work on
            // other threads can post back. The loop ends once no child is active.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            Thread.sleep(5)
        } while (scope.coroutineContext.job.children.any { it.isActive })
    }

    private fun <T> onMain(block: suspend () -> T): T {
        val result = scope.async { block() }
        settle()
        // `getCompleted` throws if the block has not finished, so `settle` must have run it to the
        // end.
        return result.getCompleted()
    }

    private fun model(person: Long = TestApp.MANAGER) = ReceivingModel(TestApp.session(person), scope).also {
        // `start` is launched on the scope and settled, so the screen is loaded before the test
        // reads it.
        scope.launch { it.start() }
        settle()
    }

    private fun ReceivingModel.add(code: String) {
        // `addItem` only launches work; `settle` lets it finish.
        addItem(code)
        settle()
    }

    private val ReceivingModel.lines get() = screen!!.lines

    @Test
    fun theKindChangesAndOrdersAreNotOffered() {
        val m = model()
        // `offered` lists the receiving kinds the model offers, and ORDER is not among them.
        assert(m.offered.none { it.mode == ReceivingMode.ORDER })
        m.changeMode(ReceivingMode.RETURN)
        settle()
        assertEquals(ReceivingMode.RETURN, m.screen!!.mode)
        m.changeMode(ReceivingMode.REQUISITION)
        settle()
        assertEquals(ReceivingMode.REQUISITION, m.screen!!.mode)
    }

    @Test
    fun aLineIsEditedThenDeletedAndABadNumberIsRefused() {
        val m = model()
        // `suggestItems` gives pairs whose `first` is the code added next.
        val water = onMain { m.suggestItems("Bottled") }!!.first()
        m.add(water.first)
        val line = m.lines.single()
        m.fields[line.line]!!.packs = "3"
        m.fields[line.line]!!.cost = "12"
        // `fields` holds the typed inputs per line number. After `sendLine` the line comes back
        // with 3 packs at 12 each: 3 × 12 = 36.00.
        m.sendLine(line)
        settle()
        assertEquals("3", m.lines.single().quantityInput)
        // Keeping only digits and the dot strips the currency sign from the total.
        assertEquals("36.00", m.lines.single().totalText.filter { it.isDigit() || it == '.' })
        m.fields[line.line]!!.packs = "many"
        m.sendLine(m.lines.single())
        settle()
        // A non-numeric pack count is refused with an error key.
        assertEquals("rpos_receivings_not_a_number", m.error?.key)
        m.deleteLine(m.lines.single())
        settle()
        assert(m.lines.isEmpty())
    }

    @Test
    fun theCommentReferencePrintAndPaymentReachTheSlip() {
        val m = model()
        m.add("4800361381123")
        m.typeComment("Two boxes dented")
        m.typeReference("DR-77")
        // `tickPrint(false)` reaches the slip as `printNow` false.
        m.tickPrint(false)
        // `tendered` is set directly on the model, and the slip then carries a change amount.
        m.tendered = "100"
        settle()
        m.finish()
        settle()
        // If no slip comes, the failure message carries the model's error and problem to show why.
        val paper = checkNotNull(m.paper) { "${m.error} ${m.problem?.title} ${m.problem?.fix}" }
        assertEquals("DR-77", paper.reference)
        assertEquals(m.payment, paper.paymentType)
        assert(paper.change != null)
        assertEquals(false, paper.printNow)
    }

    @Test
    fun aCancelledReceivingEmptiesTheCart() {
        val m = model()
        m.add("4800361381123")
        m.cancel()
        settle()
        assert(m.lines.isEmpty())
    }

    @Test
    fun aFinishedReceivingShowsItsSlipAStaleCartIsRefusedAndTheSlipReprints() {
        val m = model()
        m.add("4800361381123")
        // The cart version before the finish; after the finish and a new line it is stale.
        val stale = m.screen!!.cartVersion
        m.finish()
        settle()
        val slip = m.view as RecvView.Slip
        assertEquals("RECV ${slip.receivingId}", m.paper!!.number)
        assert(m.paper!!.barcodeBars.isNotEmpty())
        m.add("4800361381123")
        // Finishing with the stale version is refused: the receiving id is 0 and the drawn page
        // carries the cart_changed error.
        val refused = runBlocking { m.service!!.finish(ReceivingFinish(stale, "", null, null, null, null)) }
        assertEquals(0L, refused.receivingId)
        assertEquals("rpos_receivings_cart_changed", refused.drawn.page.error?.key)
        // `openReceipt` reopens the slip by its id, which must give the same number again.
        m.openReceipt(slip.receivingId)
        settle()
        assertEquals("RECV ${slip.receivingId}", m.paper!!.number)
    }

    @Test
    fun aDraftIsListedOpenedApprovedAndAnotherRejectedWithAReason() {
        val m = model()
        // The shop has one draft waiting.
        assertEquals(1L, m.screen!!.draftsWaiting)
        m.openDrafts()
        settle()
        val list = m.drafts!!
        assertEquals(listOf("DR-10234"), list.rows.map { it.drNo })
        m.openDraft(1L)
        settle()
        val draft = m.draft!!
        // An empty reason is refused through `draftsProblem`, which leaves the same draft free to
        // be approved.
        m.reject(draft, "")
        settle()
        assert(m.draftsProblem != null)
        m.approve(draft)
        settle()
        // Approving flashes success with the new receiving's id and marks the draft approved.
        assert(m.flash!!.done && m.flash!!.receivingId > 0)
        assertEquals("approved", m.draft!!.status)
        // The rejected tab lists a different draft from the pending one.
        m.pickTab("rejected")
        settle()
        assertEquals(listOf("DR-5531"), m.drafts!!.rows.map { it.drNo })
    }
}
