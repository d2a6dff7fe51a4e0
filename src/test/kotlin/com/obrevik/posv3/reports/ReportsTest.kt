/*
 * Tests the reports hub and single reports over the test shop's sales, with `ShopClock` fixed to
 * that shop's day before each test and cleared after it. Some tests drive the app from
 * `MainActivity`. Others build `ReportModel` or `ReportsModel` on a session from `TestApp` and
 * call them directly. A model's rows and page stay null until `open` or a change loads them, so
 * each test opens the model before reading it. Column choices are kept per person and per report,
 * which `chosenColumnsStayPerPersonAndReport` checks across separate model instances.
 */
package com.obrevik.posv3.reports

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.reports.ReportModel
import com.obrevik.posv3.ui.reports.ReportsModel
import com.obrevik.posv3.ui.reports.ReportsShown
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Reports on the test shop's day with its two completed sales (2026-01-06). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReportsTest {
    /**
     * Each test gets a fresh launch of `MainActivity`, though the model tests use only the
     * sessions from `t`.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Before
    fun onTheShopsDay() {
        // `ShopClock.fixed` is shared across tests, so "the shop's day" resolves to the sales' day
        // here.
        ShopClock.fixed = LocalDateTime.of(2026, 1, 6, 13, 0)
    }

    @After
    fun backToNow() {
        // It is cleared so later tests see the real clock again.
        ShopClock.fixed = null
    }

    /** One report's model as the hub opens it (no segments: the shop's day), opened. */
    private fun report(name: String, person: Long = TestApp.MANAGER) =
        ReportModel(t.started(person), PageWork(), name, emptyList()).also { runBlocking { it.open() } }

    @Test
    fun theHubShowsTheTilesAndFindsAReport() {
        t.signIn("Test Manager")
        t.open("reports")
        t.waitFor(Words.line("reports_sales_summary_report"))
        // The inventory tile lies below the sales tile: scrolled to, then back to the find box.
        val tiles = app.onNodeWithTag("ReportsTiles")
        // Scrolls the grid down to the inventory tile and back to the top, so the tile is proven
        // to exist below the fold.
        tiles.performScrollToNode(hasText(Words.line("reports_low_inventory_report")))
        tiles.performScrollToIndex(0)
        t.type("ReportsFindBox", "paid")
        // Typing "paid" filters the tiles, and the wait ends once the sales tile is gone.
        app.waitUntil(10_000) { !t.shown(Words.line("reports_sales_summary_report")) }
        // Found by its hint ("How customers paid.").
        assert(t.shown(Words.line("reports_payments_summary_report")))
    }

    @Test
    fun aReportsRowsComeFromTheDaysSales() = runBlocking {
        val sales = report("summary_sales")
        // The shop's day has one summary row, keyed by its date.
        assert(sales.rows!!.rows.single().uid == "2026-01-06")
        // The two completed sales together make 200.00.
        assert(sales.page!!.summary.first { it.key == "total" }.value == "₱200.00")
        // The held sale's items stay out: the coffee and the bread.
        val items = report("summary_items")
        // The held sale is left out, so only items 1 and 3 are counted.
        assert(items.rows!!.rows.map { it.uid }.toSet() == setOf("1", "3"))
        // A low-inventory report opens for the manager without being refused.
        assert(report("inventory_low").page!!.refused == null)
    }

    @Test
    fun aReportSwitchesToItsDetailView() = runBlocking {
        // As the page does: the hub opens the report, its view pill opens the other view's report.
        val hub = ReportsModel(t.started(), PageWork())
        // `openReport` only sets `shown`; the report's model is opened here before its page is
        // read.
        hub.openReport("summary_sales")
        val day = (hub.shown as ReportsShown.Report).model.also { it.open() }
        // Exactly one view is not current, and that one is the detail view.
        val detail = day.page!!.views.single { !it.current }
        // The detail view is opened with the report name and segments it names.
        hub.openReport(detail.report, detail.segments)
        val sales = (hub.shown as ReportsShown.Report).model.also { it.open() }
        assert(sales.page!!.view == "detail" && sales.page!!.views.single { it.current }.report == detail.report)
        // One row per sale instead of the day's one.
        assert(sales.rows!!.rows.map { it.uid } == listOf("2", "3"))
    }

    @Test
    fun datesRangesAndTheBranchChangeTheRows() = runBlocking {
        val m = report("summary_sales")
        // A start and end on the next day find no sales.
        m.change(arrayOf("start" to "2026-01-07", "end" to "2026-01-07"))
        assert(m.rows!!.total == 0L)
        val week = m.page!!.dates!!.ranges.first { it.labelKey == "datepicker_last_7" }
        // The last-seven-days range with filter "1" leaves one row, and the filter is kept as the
        // third segment.
        m.change(arrayOf("start" to week.from, "end" to week.to, "filter" to "1"))
        assert(m.rows!!.total == 1L && m.page!!.segments[2] == "1")
    }

    @Test
    fun rowsSortAndPage() = runBlocking {
        val m = report("summary_items")
        // The first sort on quantity is ascending, giving 1 then 3.
        m.sort("quantity")
        assert(m.rows!!.rows.map { it.uid } == listOf("1", "3"))
        // Sorting the same column again flips the order to descending.
        m.sort("quantity")
        assert(m.rows!!.order == "desc" && m.rows!!.rows.map { it.uid } == listOf("3", "1"))
        m.pageSize(1)
        // `page(1)` takes a zero-based index, and `rows.page` reports it as page 2. At one row per
        // page in descending order, that second page holds item 1.
        m.page(1)
        assert(m.rows!!.rows.single().uid == "1" && m.rows!!.page == 2L)
    }

    @Test
    fun aDaysLinesOpenAndClose() = runBlocking {
        val m = report("summary_sales")
        // Opening the day's lines keys them by the row's uid and gives the day's two sales.
        m.toggleLines("2026-01-06")
        assert(m.lines["2026-01-06"]!!.rows.size == 2)
        // A second toggle on the same uid closes them, so the map empties.
        m.toggleLines("2026-01-06")
        assert(m.lines.isEmpty())
    }

    @Test
    fun chosenColumnsStayPerPersonAndReport() = runBlocking {
        // Hiding "cost" for the manager on this report is kept beyond this model instance.
        report("summary_sales").toggleColumn("cost")
        assert(report("summary_sales").columns().none { it.key == "cost" })
        // The owner and the other report still show "cost", since the choice is kept per person
        // and per report.
        assert(report("summary_sales", TestApp.OWNER).columns().any { it.key == "cost" })
        assert(report("summary_items").columns().any { it.key == "cost" })
    }

    @Test
    fun aHomeCardsLinkOpensItsReport() {
        t.signIn("Test Manager")
        t.waitForTag("HomeReport_shop_today")
        // The home card's link opens the sales summary with its total stat shown.
        app.onNodeWithTag("HomeReport_shop_today").performClick()
        t.waitForTag("ReportTitle")
        t.waitFor(Words.line("reports_sales_summary_report"))
        t.waitForTag("ReportStat_total")
    }
}
