package com.obrevik.posv3.ui.timesheet

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.TimesheetDay
import com.obrevik.pos.core.TimesheetPerson
import com.obrevik.pos.core.TimesheetPunch
import com.obrevik.pos.core.TimesheetQuery
import com.obrevik.pos.core.TimesheetScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.Fetched
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeRefusal
import com.obrevik.posv3.ui.common.OfficeState
import com.obrevik.posv3.ui.common.officeRefusal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The timesheet screen: browse a date range of punches, add missed
 * ones and void mistaken ones, locally or through the office carrier.
 */
class TimesheetModel(
  val session: Session,
  val office: OfficeCarrier? = session.office,
  private val source: suspend (Session, TimesheetQuery) -> TimesheetScreen,
) {
  val state = OfficeState<TimesheetScreen>()

  var query by mutableStateOf(TimesheetQuery(null, null, 0L))
    private set

  /** The open add/void sheet, null when none is open. */
  var fix by mutableStateOf<TimesheetFix?>(null)

  suspend fun load() {
    // Snapshot the query so the fetch below uses the range that was asked for, even if the query
    // changes while this suspends.
    val asked = query
    if (office != null) {
      state.asking = Words.t("office_live_loading", ModuleWords.l("rpos_timesheet_title"))
    }
    state.load({ refusalOf(it) }, { load() }) {
      val own = source(session, asked)
      // The live office view is only asked for when the local screen is server-kept.
      val carrier = office
      if (own.serverKept && carrier != null) {
        try {
          return@load Fetched(TimesheetService.forSession(session).live(carrier, asked), true)
        } catch (e: NoOfficeRoutes) {
          // No live route: fall back to the local screen.
        }
      }
      Fetched(own)
    }
  }

  suspend fun refresh() {
    // Skips while a load or action is running, so loads never overlap.
    if (!state.busy) load()
  }

  private suspend fun refusalOf(key: String): OfficeRefusal {
    // Both keys get the same clock-off refusal.
    if (key == "rpos_clock_off_lead" || key == "rpos_sync_error_clock_off") {
      val editsModules = withContext(Dispatchers.IO) {
        // Any failure while reading the shop's modules counts as not editing them, so the refusal
        // falls back to the ask wording.
        runCatching { session.shop.hasModule("config") && session.shop.editsModules() }.getOrDefault(false)
      }
      val next = ModuleWords.l(if (editsModules) "rpos_clock_off_owner" else "rpos_clock_off_ask")
      return OfficeRefusal(
        lead = ModuleWords.l("rpos_clock_off_lead"),
        body = ModuleWords.l("rpos_clock_off_what") + " " + next,
        tone = BarTone.Info,
        from = "TimesheetClockOff",
      )
    }
    return officeRefusal(key, "TimesheetRefused")
  }

  /** Re-point the date range; the branch stays. */
  suspend fun dates(from: String, to: String) {
    query = TimesheetQuery(from, to, query.location)
    load()
  }

  /** Re-point the branch (or the office) view, keeping the dates. */
  suspend fun branch(location: Long) {
    // Prefer the dates the loaded screen shows over the query's, which may still be null, so
    // switching branch keeps the visible range.
    query = TimesheetQuery(state.screen?.from ?: query.from, state.screen?.to ?: query.to, location)
    load()
  }

  /** Open the void sheet on one punch, with its person and day. */
  fun openVoid(person: TimesheetPerson, day: TimesheetDay, punch: TimesheetPunch) {
    // Only a live screen's punch that has an id and is not already voided can be voided; otherwise
    // no sheet opens.
    if (!state.live || punch.punchId == null || punch.void != null) return
    val screen = state.screen ?: return
    fix = TimesheetFix(
      punch = punch,
      what = "${person.name} · ${day.shown} · ${punchWords(punch)}",
      names = screen.names,
      branches = screen.branches,
      today = session.now().take(10),
      branch = screen.location,
    )
  }

  /** Open the add sheet for a missed punch. */
  fun openAdd() {
    val screen = state.screen ?: return
    if (!state.live) return
    fix = TimesheetFix(
      punch = null,
      what = "",
      names = screen.names,
      branches = screen.branches,
      today = session.now().take(10),
      branch = screen.location,
    )
  }

  /** Send the open sheet: add the missed punch, or void the chosen
   *  one, through the office carrier. */
  suspend fun save() {
    val f = fix ?: return
    // Without a carrier nothing is sent and the sheet stays open.
    val cashier = office ?: return
    // A whitespace-only reason counts as empty and is refused before any call.
    val reason = f.reason.trim()
    if (reason.isEmpty()) {
      f.errors = FormErrors(Words.t("timesheet_reason_needed"))
      return
    }
    val done: Long?
    if (f.punch == null) {
      val missed = f.missed(reason)
      if (missed == null) {
        f.errors = FormErrors(ModuleWords.l("rpos_timesheet_done_nothing"))
        return
      }
      done = state.act({ f.errors = FormErrors(it.title, listOfNotNull(it.message.ifBlank { null })) }) {
        TimesheetService.forSession(session).add(cashier, missed)
      }
    } else {
      val pid = f.punch.punchId ?: return
      done = state.act({ f.errors = FormErrors(it.title, listOfNotNull(it.message.ifBlank { null })) }) {
        TimesheetService.forSession(session).void(cashier, pid, reason)
      }
    }
    // On null the sheet stays open so the errors set above stay visible.
    if (done == null) return
    fix = null
    // Uses the captured sheet, since the fix field was just cleared.
    state.done(ModuleWords.l(if (f.punch == null) "rpos_timesheet_done_added" else "rpos_timesheet_done_voided"))
    load()
  }
}
