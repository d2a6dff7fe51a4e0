/*
 * Drives the activity log as the test manager, both through the screen from the app's start and
 * through ActivityLogModel and ActivityLogService against a session opened on the same test shop.
 * The screen tests share openAllTime, which signs in, opens the log from the shell or the office
 * hub and widens the range to all time before rows are looked for or exported. The model tests
 * first wait until the app's start has shown the manager, because opening TestApp.session also
 * builds the test shop. The last test saves an expense category and reads the edit back from the
 * log.
 */
package com.obrevik.posv3.activitylog

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.obrevik.pos.core.ActivityLogQuery
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.ui.activitylog.ActivityLogModel
import com.obrevik.posv3.ui.activitylog.ActivityLogService
import com.obrevik.posv3.ui.expenses.ExpenseCategoriesService
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The activity log from the app's start: the shop's recorded actions and their CSV export. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ActivityLogTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * t holds the shared steps, bound to this test's rule.
     */
    private val t = TestApp(app)

    /** Opens the log as the manager and widens it to all time. */
    private fun openAllTime() {
        t.signIn("Test Manager")
        // The tile is named by ModuleWords' title rather than the module_activity_log default, so
        // the label is passed in.
        t.open("activity_log", ModuleWords.l("rpos_activity_title"))
        t.waitForTag("ActivityDays")
        // ActivityDays opens the range chooser; all time takes in actions older than the page's
        // first range.
        app.onNodeWithTag("ActivityDays").performClick()
        t.click(Words.t("datepicker_all_time"))
    }

    @Test
    fun theLogListsTheShopsActionsOverAllTime() {
        openAllTime()
        // The 2000 to 2100 range covers every row; opening the session here signs the manager in,
        // which adds a row of its own.
        val all = runBlocking {
            ActivityLogService.forSession(TestApp.session(TestApp.MANAGER))
                .list(ActivityLogQuery(startDate = "2000-01-01", endDate = "2100-01-01"))
        }
        // A narrow screen's row shows no record column: the row is found by its id, and opens its details.
        // The newest row is the sign-in of the session above, which the page may have loaded before.
        val shown = all.rows[1].activityId
        t.waitForTag("Row$shown")
        app.onNodeWithTag("Row$shown").performClick()
        t.waitForTag("ActivityDetail")
    }

    @Test
    fun theCsvIsWrittenUnderExportsAndShared() {
        openAllTime()
        app.onNodeWithTag("ActivityCsv").performClick()
        // Robolectric records the started chooser instead of showing it; peeking waits without
        // taking it, and the next line takes it.
        app.waitUntil(60_000) { shadowOf(app.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(app.activity).nextStartedActivity
        assert(chooser.action == Intent.ACTION_CHOOSER)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assert(send.type == "text/csv")
        // The export's file name comes back in EXTRA_SUBJECT, and the file is looked for under the
        // cache's exports folder.
        val file = File(File(app.activity.cacheDir, "exports"), send.getStringExtra(Intent.EXTRA_SUBJECT)!!)
        // A header line and at least one action.
        assert(file.readLines().size > 1)
    }

    @Test
    fun theFiltersSortAndPagesNarrowTheLogAndClearWidensIt() = runBlocking {
        // The model is built with no screen, so only the start's shop building is waited for; each
        // call below reloads model.list.
        app.waitUntil(120_000) { t.shown("Test Manager") && !t.shown(Words.t("loading")) }
        val model = ActivityLogModel(TestApp.session(TestApp.MANAGER), PageWork())
        model.open()
        model.chooseRange("datepicker_all_time")
        val all = model.list!!
        // The last row is narrowed to by its person, its group and its summary, or its record when
        // the summary is empty.
        val row = all.rows.last()
        model.choosePerson(row.personId.toString())
        assert(model.list!!.rows.isNotEmpty() && model.list!!.rows.all { it.personId == row.personId })
        model.chooseGroup(row.group)
        model.search(row.summary.ifEmpty { row.record })
        // With all three filters on, that row must still be listed and the total may not grow past
        // the all-time total.
        assert(model.list!!.rows.any { it.activityId == row.activityId } && model.list!!.total <= all.total)
        model.clear()
        // The range is chosen again after clear, so the total compares with the all-time total.
        model.chooseRange("datepicker_all_time")
        assert(model.list!!.total == all.total)
        model.sort("at")
        // Comparing the at strings as text matches time order, since they read as date then time
        // with a space between.
        val ascending = model.list!!.rows.map { it.at }
        assert(ascending == ascending.sorted())
        // With the smallest page size as the limit, paging to offset limit opens the second page:
        // a size of 10 gives offset 10 and at most 10 rows.
        model.pageSize(model.list!!.pageSizes.first())
        model.page(model.list!!.limit)
        assert(model.list!!.offset == model.list!!.limit && model.list!!.rows.size.toLong() <= model.list!!.limit)
    }

    @Test
    fun anEditThroughAModuleShowsWithItsBeforeAndAfter() = runBlocking {
        app.waitUntil(120_000) { t.shown("Test Manager") && !t.shown(Words.t("loading")) }
        val session = TestApp.session(TestApp.MANAGER)
        val categories = ExpenseCategoriesService.forSession(session)
        val was = categories.form(2).fields
        // Saving category 2 with its description lengthened records an edit carrying the old and
        // new fields.
        categories.save(2, was.copy(categoryDescription = was.categoryDescription + " and more"))
        val model = ActivityLogModel(session, PageWork())
        model.open()
        // No range is chosen, so the page stays on its first range, today, and the newest row is
        // this edit.
        model.chooseGroup("expenses_categories")
        // In today's log (the page's first range), stamped in the shop's time, not the device's (UTC under tests).
        val row = model.list!!.rows.first()
        // The stamp has a space between date and time; swapping it for T lets LocalDateTime parse
        // it.
        val at = LocalDateTime.parse(row.at.replace(' ', 'T'))
        assert(Duration.between(at, ShopClock.at(session.info.timezone)).abs() < Duration.ofMinutes(5))
        assert(row.personId == TestApp.MANAGER && row.recordId == "2")
        // The before JSON holds the old description in quotes; the after JSON has the added words
        // just before a closing quote.
        assert(row.beforeJson!!.contains("\"${was.categoryDescription}\"") && row.afterJson!!.contains(" and more\""))
    }
}
