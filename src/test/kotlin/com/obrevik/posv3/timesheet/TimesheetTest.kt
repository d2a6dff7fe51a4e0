package com.obrevik.posv3.timesheet

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.sync.Office
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.timesheet.TimesheetModel
import com.obrevik.posv3.ui.timesheet.TimesheetService
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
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
        // Without an office punches are only shown: no missed punch can be added here.
        assert(!t.tagged("TimesheetAdd"))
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

/** The timesheet of a device paired with the office stand-in: missed punches added and punches voided there. */
@RunWith(RobolectricTestRunner::class)
class TimesheetOfficeTest {
    private val office = Office()

    @After
    fun stop() = office.close()

    @Test
    fun aMissedPunchIsAddedAndVoidedAtTheOfficeAndTheListFollows() = runBlocking {
        val model = TimesheetModel(office.paired(ApplicationProvider.getApplicationContext()), source = { s, q -> TimesheetService.forSession(s).screen(q) })
        model.load()
        assert(model.state.live && model.state.screen!!.people.size == 3) { "${model.state.screen}" }
        val today = LocalDate.now(ZoneOffset.UTC)
        model.openAdd()
        val add = model.fix!!
        add.person = 102
        add.time = "7:5"
        model.save()
        assert(add.errors!!.title == Words.t("timesheet_reason_needed"))
        add.reason = "forgot to clock in"
        model.save()
        assert(add.errors!!.title == ModuleWords.l("rpos_timesheet_done_nothing"))
        // The core refuses a time still to come.
        add.day = today.plusDays(1).toString()
        add.time = "00:05"
        add.errors = null
        model.save()
        assert(add.errors != null && model.fix === add)
        add.day = today.toString()
        model.save()
        assert(model.fix == null)
        val ben = model.state.screen!!.people.first { it.personId == 102L }
        val day = ben.days.first { it.day == today.toString() }
        val added = day.punches.single()
        assert(added.fix == "forgot to clock in" && added.time == "00:05") { added }
        model.openVoid(ben, day, added)
        model.fix!!.reason = "wrong day"
        model.save()
        val voided = model.state.screen!!.people.first { it.personId == 102L }.days.first { it.day == today.toString() }.punches.single()
        assert(voided.void == "wrong day") { voided }
    }
}
