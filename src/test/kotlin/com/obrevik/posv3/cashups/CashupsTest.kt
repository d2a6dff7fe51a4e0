/*
 * Exercises cash-ups on a pinned shop clock. The whole app is used for today's card; the other
 * tests use the page's model, the service behind it and the drawer helpers over a started session.
 * The clock is fixed before each test and released after it, so every date-based view, such as
 * today's shifts and the last-seven-days range, sees the same day. The model tests follow a
 * shift's flow: startOpening or startClosing fills a form, then verify either keeps the panel with
 * a field error or closes it and reloads today. The history, full editor, archive and slip tests
 * act on the single seeded closed cash-up.
 */
package com.obrevik.posv3.cashups

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.pos.core.DrawerResult
import com.obrevik.pos.core.OpenShiftResult
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.shop.TestShop
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.ui.cashups.CashupPanel
import com.obrevik.posv3.ui.cashups.CashupsModel
import com.obrevik.posv3.ui.cashups.CashupsService
import com.obrevik.posv3.ui.cashups.CashupsView
import com.obrevik.posv3.ui.cashups.DrawerEditorState
import com.obrevik.posv3.ui.cashups.drawerSave
import com.obrevik.posv3.ui.cashups.drawerVoid
import com.obrevik.posv3.ui.common.PageWork
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Cash-ups from the app's start, on the test shop's day with its closed morning shift (2026-01-06). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CashupsTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Before
    fun onTheShopsDay() {
        // Pinned so the seeded closed shift falls on today for every screen and model that reads
        // ShopClock.
        ShopClock.fixed = LocalDateTime.of(2026, 1, 6, 13, 0)
    }

    @After
    fun backToNow() {
        // Cleared so the pinned time does not carry over to other tests that share ShopClock.
        ShopClock.fixed = null
    }

    /** The page's model as CashupsPage builds it, opened. */
    private fun model() = CashupsModel(t.started(), PageWork()).also { runBlocking { it.open() } }

    @Test
    fun todaysCardShowsTheBranchAndItsShifts() {
        t.signIn("Test Manager")
        t.open("cashups")
        // Waits for the card's first shift row by its tag before checking the card's text.
        t.waitForTag("CashupsShift_1")
        t.waitFor("Main Branch")
        // The morning shift is closed, so the next one may open.
        assert(t.tagged("CashupsOpen_2"))
    }

    @Test
    fun aShiftOpensWithItsFloatAndABadAmountIsRefused() = runBlocking {
        val m = model()
        m.startOpening()
        val form = m.opening!!
        form.amount = "abc"
        // A non-number keeps the opening panel up, with the error on the amount field.
        m.verifyOpening(form)
        assert(form.amountError != null && m.panel == CashupPanel.Opening)
        form.amount = "1000"
        m.verifyOpening(form)
        // A valid float closes the panel, and today's card then lists shift 2 as open.
        assert(m.panel == null)
        assert(m.today!!.shifts.any { it.shift == 2L && it.state == "open" })
    }

    @Test
    fun aShiftClosesOnItsCountWithTheLivePreview() = runBlocking {
        val m = model()
        // Opens shift 2 through the service directly. The refresh then reloads today so the new
        // cash-up id can be found.
        m.service!!.openShift("1000")
        m.refresh()
        val id = m.today!!.shifts.first { it.shift == 2L }.cashupId!!
        m.startClosing(id)
        val c = m.closing!!
        // Nothing counted: refused on the cash field.
        m.verifyClosing(c)
        assert(c.countedError != null && m.panel == CashupPanel.Closing)
        // One 500 note against the 1,000 float: the preview shows the drawer short.
        c.pieces[50000] = "1"
        // Recomputes the preview from the counted pieces without saving anything.
        m.redrawClosing(c)
        assert(c.form.state == "short" && c.form.figures.countedText != null)
        // The shop's GCash wallet adds the GCash step: a bad balance is refused on its field,
        // a good one is previewed against the GCash taken (none) and kept with the close.
        c.steps.next()
        // The wallet step is index 1, after the cash count.
        assert(c.steps.current == 1)
        c.gcash = "abc"
        m.verifyClosing(c)
        assert(c.gcashError != null && m.panel == CashupPanel.Closing)
        c.gcash = "150"
        m.redrawClosing(c)
        assert(c.form.figures.gcash!!.verdict!!.state == "over")
        c.remark = "Change given twice"
        // With both the cash and the wallet values valid, the close is saved, the panel goes away
        // and the shift shows as closed.
        m.verifyClosing(c)
        assert(m.panel == null)
        assert(m.today!!.shifts.first { it.shift == 2L }.state == "closed")
        // The slip is loaded after the close, so the balance it shows is the one kept with the
        // saved close.
        m.loadSlip(id)
        assert(m.slip!!.figures.gcash!!.countedText == "₱150.00")
    }

    @Test
    fun drawerMovesFollowTheFiguresAndVoid() = runBlocking {
        val session = t.started()
        val service = CashupsService.forSession(session)
        service.openShift("1000")
        // The cast expects drawer() to return Shown once a shift is open; any other result fails
        // the test at this line.
        val e = DrawerEditorState((service.drawer() as DrawerResult.Shown).form)
        e.direction = "out"
        e.amount = "0"
        e.reason = "pickup"
        drawerSave(service, e)
        // A zero amount is refused, and no move is recorded on the form.
        assert(e.amountError != null && e.form.moves.isEmpty())
        e.direction = "out"
        e.amount = "100"
        e.reason = "pickup"
        drawerSave(service, e)
        val move = e.form.moves.single()
        assert(move.direction == "out" && !move.voided)
        // Voiding keeps the move in the list and marks it voided instead of removing it.
        drawerVoid(service, e, move.moveId, "Counted twice")
        assert(e.form.moves.single().voided)
    }

    @Test
    fun historySearchesFiltersSortsPagesAndClears() = runBlocking {
        val m = model()
        assert(m.list!!.total == 1L)
        m.search("nobody like this")
        assert(m.list!!.total == 0L)
        m.clear()
        assert(m.list!!.total == 1L)
        // The seeded shift is closed, so the open-only filter leaves nothing.
        m.filters(setOf("open_only"))
        assert(m.list!!.total == 0L)
        m.clear()
        m.service!!.openShift("1000")
        // The range is widened so the seeded cash-up and the new one are both listed for sorting.
        m.range("datepicker_last_7")
        m.sort("cashup_id")
        assert(m.list!!.sorted && m.list!!.rows.map { it.cashupId } == m.list!!.rows.map { it.cashupId }.sorted())
        // Sorting the same column a second time flips the order to descending.
        m.sort("cashup_id")
        assert(m.list!!.order == "desc" && m.list!!.rows.first().cashupId > m.list!!.rows.last().cashupId)
        m.pageSize(1)
        // Page indexes start at zero, so page(1) with one row per page is reported as page 2.
        m.page(1)
        assert(m.list!!.rows.size == 1 && m.list!!.page == 2L)
    }

    @Test
    fun theFullEditorCorrectsACashup() = runBlocking {
        val m = model()
        m.edit(m.list!!.rows.single().cashupId)
        val e = m.editor!!
        e.description = "Recounted"
        e.closedCash = "abc"
        // A bad closed-cash figure keeps the full editor open with its errors set.
        m.save(e)
        assert(m.panel == CashupPanel.Full && e.errors != null)
        e.closedCash = "2130"
        m.save(e)
        assert(m.panel == null)
        // A cashier may not correct: the editor does not open and the toast says why.
        val cashier = CashupsModel(t.started(TestShop.CASHIER), PageWork())
        cashier.open()
        cashier.edit(1)
        assert(cashier.editor == null && cashier.work.toast != null)
    }

    @Test
    fun archivedCashupsLeaveTheListAndComeBack() = runBlocking {
        val m = model()
        val id = m.list!!.rows.single().cashupId
        // Delete archives the cash-up, so the active list stays empty until the archived status is
        // chosen.
        m.delete(listOf(id))
        assert(m.list!!.total == 0L)
        m.chooseStatus("archived")
        assert(m.list!!.rows.single().cashupId == id)
        m.restore(listOf(id))
        m.chooseStatus("active")
        assert(m.list!!.total == 1L)
    }

    @Test
    fun aCashupsSlipShowsItsFigures() = runBlocking {
        val m = model()
        val id = m.list!!.rows.single().cashupId
        m.openSlip(id)
        // openSlip switches the view and loadSlip fetches the figures; both run before the slip is
        // read.
        m.loadSlip(id)
        val slip = m.slip!!
        assert(m.view == CashupsView.Slip(id) && slip.shop == "Test Shop" && !slip.open)
        // The seeded close balanced, so its verdict is even and the slip is not marked open.
        assert(slip.figures.verdict.state == "even")
    }
}
