/*
 * Tests X and Z readings. A `@Before` pins ShopClock to the test shop's day and an `@After` clears
 * it, so every reading sees that day's sales. The UI tests open the readings from the cash-ups
 * history bar or from the reports tile, and print a tape. The model test drives ReadingsModel's Z
 * side through a close, a refused second close, going back and seeing the closed Z. `printJobs`
 * swaps the activity's print manager for a proxy that records job names.
 */
package com.obrevik.posv3.readings

import android.print.IPrintManager
import android.print.PrintManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.obrevik.pos.core.ReadingTape
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.readings.ReadingsModel
import java.lang.reflect.Proxy
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/** X and Z readings on the test shop's day with its two completed sales (2026-01-06). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReadingsTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Before
    fun onTheShopsDay() {
        // `ShopClock.fixed` overrides the shop's clock. It must be reset after each test, or later
        // tests would run on this day.
        ShopClock.fixed = LocalDateTime.of(2026, 1, 6, 13, 0)
    }

    @After
    fun backToNow() {
        ShopClock.fixed = null
    }

    /**
     * The value of the tape line with this label; `first` throws if no line has it.
     */
    private fun ReadingTape.value(label: String) = lines.first { it.label == label }.value

    /** The Z side of the readings as the cash-ups history bar opens it, opened. */
    private fun zModel() = ReadingsModel(t.started(), PageWork(), true).also { runBlocking { it.open() } }

    @Test
    fun theHistoryBarOpensTheDaysXAndZReadings() {
        t.signIn("Test Manager")
        t.open("cashups")
        t.waitForTag("CashupsXReading")
        app.onNodeWithTag("CashupsXReading").performClick()
        t.waitForTag("ReadingsTape0")
        // The two completed sales of the day, not the held one.
        assert(t.shown("Transactions:") && t.shown("₱200.00"))
        // ReadingsZ switches to the Z side, which offers the close and shows the first Z number.
        app.onNodeWithTag("ReadingsZ").performClick()
        t.waitForTag("ReadingsCloseZ")
        assert(t.shown("Z-READING #1"))
    }

    @Test
    fun theZClosesOnceThenShowsItsClosedTapeAndGoesBackToTheOpenOne() = runBlocking {
        val m = zModel()
        val offer = m.page!!.close!!
        // `closeZ` takes the offer made when the page loaded. The page then shows the closed tape
        // with `backToOpen` set and two transactions.
        m.closeZ(offer)
        val closed = m.page!!
        assert(closed.zId != null && closed.backToOpen && closed.tapes[0].value("Transactions:") == "2")
        // The same Z again: refused, and the page says why.
        m.closeZ(offer)
        assert(m.work.toast != null)
        // `backToOpen` shows a fresh, empty open Z whose offer carries the next number, 2.
        m.backToOpen()
        assert(m.page!!.empty && m.page!!.close!!.z == 2L)
        // `see` reopens the closed Z by id, and its closed list marks that Z as current.
        m.see(closed.zId!!)
        assert(m.page!!.zId == closed.zId && m.page!!.closed!!.single().current)
    }

    /** The names of the jobs the activity's print manager is handed (Robolectric has no print service). */
    private fun printJobs(): List<String> {
        val jobs = mutableListOf<String>()
        // The proxy answers every IPrintManager call with null, noting only the first argument of
        // `print` as the job name.
        val service = Proxy.newProxyInstance(IPrintManager::class.java.classLoader, arrayOf(IPrintManager::class.java)) { _, m, a ->
            if (m.name == "print") jobs += a[0] as String
            null
        } as IPrintManager
        // The print manager is set on the activity's base context, so the page's lookup of the
        // "print" service gets this one.
        Shadow.extract<ShadowContextImpl>(app.activity.baseContext)
            .setSystemService("print", PrintManager(app.activity, service, 0, 0))
        return jobs
    }

    @Test
    fun thePrintSendsTheTapeToThePrinterAndGoesBack() {
        t.signIn("Test Manager")
        t.open("cashups")
        t.waitForTag("CashupsXReading")
        app.onNodeWithTag("CashupsXReading").performClick()
        t.waitForTag("ReadingsPrint")
        // The proxy is put in before the click so the job is caught.
        val jobs = printJobs()
        app.onNodeWithTag("ReadingsPrint").performClick()
        t.waitForTag("ReadingsPrinted0")
        // Printing runs asynchronously, so the test waits for the job before checking its name.
        app.waitUntil(10_000) { jobs.isNotEmpty() }
        assert(jobs.single() == "Test Shop X-READING" && t.shown("₱200.00"))
        app.onNodeWithTag("ReadingsPrintBack").performScrollTo().performClick()
        t.waitForTag("ReadingsTape0")
    }

    @Test
    fun theReportsBirTileOpensCashupsInPlace() {
        t.signIn("Test Manager")
        t.open("reports")
        t.waitForTag("ReportsBir_z_reading")
        app.onNodeWithTag("ReportsBir_z_reading").performScrollTo().performClick()
        t.waitForTag("ReadingsOpenCashups")
        // The readings reached from reports offer a way to cash-ups; following it must show
        // today's cash-ups.
        app.onNodeWithTag("ReadingsOpenCashups").performClick()
        t.waitForTag("CashupsToday")
        assert(t.shown(Words.line("module_cashups")))
    }
}
