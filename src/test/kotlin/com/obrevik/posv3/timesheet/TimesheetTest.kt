package com.obrevik.posv3.timesheet

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.timesheet.TimesheetModel
import com.obrevik.posv3.ui.timesheet.TimesheetService
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The timesheet without an office: the device's own punches by person and day. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TimesheetTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theLocalTimesheetOpensOnThisWeek() {
        t.signIn("Test Manager")
        t.open("timesheet")
        t.waitForTag("TimesheetFilter")
        // This week holds none of the test shop's punches.
        t.waitFor(ModuleWords.l("rpos_timesheet_none"))
    }

    @Test
    fun anotherRangeAndBranchShowTheirPunches() = runBlocking {
        app.waitUntil(120_000) { t.shown("Test Manager") && !t.shown(Words.t("loading")) }
        val model = TimesheetModel(TestApp.session(TestApp.MANAGER), source = { s, q -> TimesheetService.forSession(s).screen(q) })
        model.load()
        model.dates("2026-01-05", "2026-01-11")
        val week = model.state.screen!!
        assert(week.people.size == 3 && week.people.all { it.days.isNotEmpty() })
        // The branch keeps the range; the test shop's punches are all at its one branch.
        model.branch(week.branches.first().locationId)
        assert(model.state.screen!!.from == "2026-01-05" && model.state.screen!!.people.size == 3)
    }
}
