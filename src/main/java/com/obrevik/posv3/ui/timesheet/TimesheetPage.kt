/*
 * Draws the office timesheet screen from the state held by a TimesheetModel built for the current
 * session. TimesheetPage creates the model, starts one load, and passes its refresh, filter, date,
 * add and fix callbacks down, each launched on the main dispatcher. Content appears only once the
 * model's state holds a screen, in a fixed order: chain status, filter row, empty notice, one card
 * per person, then refusals. DatesChip turns the screen's PHP date strings into UTC millis for the
 * range picker and hands back ISO day strings. PersonCard lays each day out for tablet or phone,
 * and punch taps reach model.openVoid only while the state is live.
 */
package com.obrevik.posv3.ui.timesheet

import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.GppMaybe
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TimesheetDay
import com.obrevik.pos.core.TimesheetPerson
import com.obrevik.pos.core.TimesheetPunch
import com.obrevik.pos.core.TimesheetQuery
import com.obrevik.pos.core.TimesheetScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import androidx.compose.material3.AssistChip
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LabelTone
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeEmpty
import com.obrevik.posv3.ui.common.OfficeFab
import com.obrevik.posv3.ui.common.OfficeFrame
import com.obrevik.posv3.ui.common.OfficeLive
import com.obrevik.posv3.ui.common.OfficeWebBar
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PickerButton
import com.obrevik.posv3.ui.common.StatusLabel
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.reports.PhpDates
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The office Timesheet page: a date range chip and a branch filter, then one card per person with
 * their days and punches, and any refused punches at the end.
 */
@Composable
fun TimesheetPage(
    session: Session,
    source: suspend (Session, TimesheetQuery) -> TimesheetScreen = { s, q ->
        TimesheetService.forSession(s).screen(q)
    },
) {
    // The model is keyed on session alone, so a new session builds a fresh model, while a new
    // source lambda with the same session keeps the old model and the source it was built with.
    val model = remember(session) { TimesheetModel(session, source = source) }
    // Coroutines started from this scope are cancelled when the page leaves composition, so a load
    // or save still in flight stops with it.
    val scope = rememberCoroutineScope()
    // Every model call below is launched on the main dispatcher.
    val onMain = Dispatchers.Main.immediate

    // Keyed on model, this runs once per model: a new session triggers one new load, and
    // recomposition does not reload.
    LaunchedEffect(model) { launch(onMain) { model.load() } }

    // Read once per composition; while office is null no OfficeLive is built, so the frame gets no
    // refresh, web link or add button.
    val office = model.office
    // The add button calls model.openAdd directly rather than launching it, so it runs
    // synchronously in the click handler.
    val live = if (office != null) {
        OfficeLive(
            refresh = { scope.launch(onMain) { model.refresh() } },
            webUrl = officeWebPage(session, "timesheet"),
            fab = OfficeFab(
                ModuleWords.l("rpos_timesheet_add"),
                Icons.Filled.MoreTime,
                "TimesheetAdd",
            ) { model.openAdd() },
        )
    } else null

    // Arguments are positional: title, lead, keyword, state, retry action, web bar, live controls
    // and the fix form slot, then the list content, which receives whether the layout is wide.
    OfficeFrame(
        ModuleWords.l("rpos_timesheet_title"),
        ModuleWords.l("rpos_timesheet_lead"),
        "Timesheet",
        model.state,
        { scope.launch(onMain) { model.refresh() } },
        { OfficeWebBar(session, Words.t("timesheet_web_note"), "timesheet", "Timesheet") },
        live,
        {
            // onClose clears the fix so the form closes. Saving reloads the page so the corrected
            // punch shows.
            TimesheetFixForm(model.fix, onClose = { model.fix = null }, onSave = { scope.launch(onMain) { saveTimesheet(model) } })
        },
    ) { wide ->
        val screen = model.state.screen ?: return@OfficeFrame

        // Exactly one of the two children shows: the error bar when screen.broken holds a value,
        // the whole-chain label when it is null.
        item("chain") {
            screen.broken?.let {
                InfoBar(
                    tone = BarTone.Error,
                    text = ModuleWords.l("rpos_timesheet_broken", it.toString()),
                    keyword = "TimesheetBroken",
                )
            }
            if (screen.broken == null) {
                StatusLabel(
                    text = ModuleWords.l("rpos_timesheet_whole"),
                    tone = LabelTone.Good,
                    icon = Icons.Filled.VerifiedUser,
                    modifier = Modifier.testTag("TimesheetWhole"),
                )
            }
        }

        // The row scrolls sideways so that the chip and branch picker stay on one line on narrow
        // screens instead of wrapping.
        item("filter") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .testTag("TimesheetFilter"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The chip returns ISO day strings from LocalDate.toString, and loadDates receives
                // them as the new range.
                DatesChip(
                    screen,
                    session.info.dateFormat,
                    onPick = { from, to -> scope.launch(onMain) { loadDates(model, from, to) } },
                )
                // Only worth a picker when there is something to choose between.
                if (screen.branches.size > 1) {
                    // Option "0" stands for all branches. A null screen.location becomes "0", so
                    // with no branch chosen the all-branches option is the one selected. Each
                    // other option's id is its locationId as text, and selectBranch receives that
                    // same string.
                    PickerButton(
                        picker = ListPicker(
                            label = ModuleWords.l("rpos_clock_branch"),
                            icon = Icons.Filled.Store,
                            options = listOf(
                                Option("0", ModuleWords.l("rpos_timesheet_all_branches")),
                            ) + screen.branches.map { Option(it.locationId.toString(), it.name) },
                            selected = (screen.location ?: 0L).toString(),
                            keyword = "TimesheetBranch",
                            onSelect = { id -> scope.launch(onMain) { selectBranch(model, id) } },
                        ),
                    )
                }
            }
        }

        // This notice replaces only the person cards; the chain, filter and refusals items still
        // render around it.
        if (screen.people.isEmpty()) {
            // serverKept picks between saying the records are held on the server and saying there
            // are simply none in the range.
            item("none") {
                if (screen.serverKept) {
                    OfficeEmpty(
                        icon = Icons.Filled.CloudQueue,
                        text = Words.t("timesheet_on_server"),
                        keyword = "TimesheetOnServer",
                    )
                } else {
                    OfficeEmpty(
                        icon = Icons.Filled.EventBusy,
                        text = ModuleWords.l("rpos_timesheet_none"),
                        keyword = "TimesheetNone",
                    )
                }
            }
        }

        // Punches can only be voided while the page is live.
        val onPunch: ((TimesheetPerson, TimesheetDay, TimesheetPunch) -> Unit)? =
            if (model.state.live) ({ p, d, punch -> model.openVoid(p, d, punch) }) else null

        // Item keys come from personId, and keys in a lazy list must be unique, so each person
        // must appear once in screen.people.
        screen.people.forEachIndexed { index, person ->
            // Cards fade in one after another, the delay capped after the tenth.
            item("person${person.personId}") {
                // The fade lasts 220 ms and its delay is index times 30 ms, capped at index 10:
                // the first card starts at 0 ms, the fourth at 90 ms, and the eleventh and every
                // later card at 300 ms.
                Box(
                    modifier = Modifier.animateItem(
                        fadeInSpec = tween(220, index.coerceAtMost(10) * 30, Motion.EaseOut),
                    ),
                ) {
                    // wide is passed as tablet, which picks the side-by-side day layout inside the
                    // card.
                    PersonCard(person, wide, onPunch)
                }
            }
        }

        // Refusals are shown even when no people are listed, since this check is independent of
        // the empty notice.
        if (screen.refusals.isNotEmpty()) {
            item("refusals") {
                // Brand colours supply the heading ink and the divider line between refusal rows.
                val b = LocalBrand.current
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp).testTag("TimesheetRefusals"),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Marked as a heading so that screen readers can jump to the refusals section.
                    Text(
                        ModuleWords.l("rpos_timesheet_refused_title"),
                        style = MaterialTheme.typography.titleMedium,
                        color = b.ink,
                        modifier = Modifier.semantics { heading() },
                    )
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.large,
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                    ) {
                        Column {
                            // A divider goes above every row except the first, so n refusals get n
                            // minus 1 dividers.
                            screen.refusals.forEachIndexed { i, refusal ->
                                if (i > 0) HorizontalDivider(color = b.line)
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The icon is decorative (no content description); the text
                                    // beside it carries the whole refusal.
                                    Icon(
                                        Icons.Filled.GppMaybe,
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = MaterialTheme.colorScheme.error,
                                    )
                                    Spacer(Modifier.width(12.dp))
                                    // Reads as name, time, then the reason text from reasonKey
                                    // filled in with far, joined by middle dots.
                                    Text(
                                        "${refusal.name} · ${refusal.`when`} · ${ModuleWords.l(refusal.reasonKey, refusal.far)}",
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Start of a PHP date string's day in UTC, as epoch millis for the date picker. */
private fun millis(day: String): Long? =
    PhpDates.day(day)?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()

/**
 * The inverse of millis: any instant within a UTC day maps back to that day, so a start-of-day
 * value from millis returns the same date it came from.
 */
private fun dayOf(ms: Long): LocalDate =
    Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * A chip showing the current range; tapping it opens a date range picker, and confirming reports
 * the chosen first and last day through onPick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatesChip(
    screen: TimesheetScreen,
    dateFormat: String,
    onPick: (from: String, to: String) -> Unit,
) {
    // Plain remember, so an open dialog closes again if the activity is recreated.
    var picking by remember { mutableStateOf(false) }
    // These strings are for display only, in the shop's date format; the picker itself starts from
    // the raw screen.from and screen.to.
    val from = PhpDates.formatDay(screen.from, dateFormat)
    val to = PhpDates.formatDay(screen.to, dateFormat)
    // The chip's semantics set a spoken description that names the from and to labels rather than
    // reading out the dash between the two dates.
    AssistChip(
        label = { Text("$from – $to", maxLines = 1) },
        onClick = { picking = true },
        modifier = Modifier.testTag("TimesheetDates").semantics(mergeDescendants = false) {
            contentDescription = "${ModuleWords.l("rpos_timesheet_from")} $from, " +
                "${ModuleWords.l("rpos_timesheet_to")} $to"
        },
        leadingIcon = { Icon(Icons.Filled.DateRange, contentDescription = null) },
        trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
    )
    // The picker state is remembered inside this branch, so it is dropped when the dialog closes
    // and each opening starts again from the screen's current range.
    if (picking) {
        // A date string that PhpDates cannot read gives null here, and the picker then opens with
        // no initial selection.
        val state = rememberDateRangePickerState(
            initialSelectedStartDateMillis = millis(screen.from),
            initialSelectedEndDateMillis = millis(screen.to),
        )
        // Confirming closes the dialog before calling onPick. The button stays disabled until a
        // start day is chosen, so start is non-null when it fires.
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val start = state.selectedStartDateMillis
                        // A single selected day picks a one-day range.
                        val end = state.selectedEndDateMillis ?: start
                        picking = false
                        if (start != null && end != null) onPick(dayOf(start).toString(), dayOf(end).toString())
                    },
                    enabled = state.selectedStartDateMillis != null,
                    modifier = Modifier.testTag("TimesheetDatesPick"),
                ) { Text(Words.t("done")) }
            },
            dismissButton = {
                TextButton(
                    onClick = { picking = false },
                    modifier = Modifier.testTag("TimesheetDatesCancel"),
                ) { Text(Words.t("cancel")) }
            },
        ) {
            // weight(1f) lets the picker fill the dialog's remaining height, and the empty
            // headline removes the picker's default headline text.
            DateRangePicker(state, Modifier.weight(1f).testTag("TimesheetDatesPicker"), headline = {})
        }
    }
}

/**
 * What one punch pill says in words: its kind, its time and, when the shop wifi proved it, that too.
 * Also read as the pill's content description.
 */
fun punchWords(p: TimesheetPunch): String =
    ModuleWords.l("rpos_timesheet_${p.kind}") + " " + p.time +
        if (p.proof == "wifi") " · " + ModuleWords.l("rpos_timesheet_proof_wifi") else ""

/** The sentence for a voided or fixed punch, or null when it has neither. */
private fun punchNote(p: TimesheetPunch): String? = when {
    // The void check comes first, so a punch that is both voided and fixed gets only the voided
    // sentence.
    p.void != null -> ModuleWords.l("rpos_timesheet_voided", p.time, p.void.orEmpty())
    p.fix != null -> ModuleWords.l("rpos_timesheet_fixed", p.time, p.fix.orEmpty())
    else -> null
}

/**
 * One person, one card: name and total in the header, every recorded day beneath with its punch
 * pills, its hours and a line for each correction.
 *
 * [onPunch] is null when punches cannot be voided; the pills then take no taps.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PersonCard(
    person: TimesheetPerson,
    tablet: Boolean,
    onPunch: ((TimesheetPerson, TimesheetDay, TimesheetPunch) -> Unit)?,
) {
    // The brand supplies the ink, muted and line colours used for the name, total, hours and
    // dividers.
    val b = LocalBrand.current
    val total = ModuleWords.l("rpos_timesheet_total", person.total)
    // mergeDescendants is false, so the name-and-total description sits on the card while the day
    // rows and pills stay separate nodes that can be focused.
    Card(
        modifier = Modifier.fillMaxWidth().testTag("TimesheetPerson${person.personId}").semantics(mergeDescendants = false) {
            contentDescription = "${person.name} · $total"
        },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(Modifier.padding(vertical = 8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, fill = false) lets a long name take at most the space left over, so
                // the total beside it keeps its room.
                Text(person.name, style = MaterialTheme.typography.titleSmall, color = b.ink, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f, fill = false))
                Spacer(Modifier.width(12.dp))
                Text(total, style = MaterialTheme.typography.bodyMedium, color = b.muted)
            }
            // A divider is drawn before every day, including the first, which also separates the
            // header from the days.
            person.days.forEach { day ->
                HorizontalDivider(color = b.line, modifier = Modifier.padding(horizontal = 16.dp))

                // An open day shows its hours with the open label appended after a middle dot; a
                // closed day shows the hours alone.
                val hours = if (day.open) "${day.hours} · ${ModuleWords.l("rpos_timesheet_open")}" else day.hours

                // Built once per day and then composed in exactly one place, beside the date on
                // tablets or beneath it on phones.
                val punches = @Composable {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(if (onPunch != null) 0.dp else 6.dp),
                        itemVerticalAlignment = Alignment.CenterVertically,
                    ) {
                        // action is null when voiding is off, when the punch has no punchId, or
                        // when it is already voided. Such pills take no taps, show no trailing
                        // menu icon and get no test tag.
                        day.punches.forEach { p ->
                            val commit = p.punchId
                            // Only a recorded punch that is not voided yet can be acted on.
                            val action = if (onPunch != null && commit != null && p.void == null) ({ onPunch(person, day, p) }) else null
                            // The visible text leaves out the wifi words, which are shown by the
                            // wifi icon instead, and the spoken description below puts them back.
                            StatusLabel(
                                text = ModuleWords.l("rpos_timesheet_${p.kind}") + " " + p.time,
                                tone = if (p.kind == "in") LabelTone.Accent else LabelTone.Quiet,
                                icon = if (p.proof == "wifi") Icons.Filled.Wifi else null,
                                struck = p.void != null,
                                muted = p.fix != null,
                                modifier = Modifier.semantics(mergeDescendants = false) {
                                    // The description is punchWords, plus a full stop and the void
                                    // or fix sentence when there is one. A fixed wifi punch
                                    // therefore reads as kind, time, wifi proof, then the fixed
                                    // sentence.
                                    contentDescription = punchWords(p) + punchNote(p)?.let { ". $it" }.orEmpty()
                                }.then(if (action != null) Modifier.testTag("TimesheetPunch$commit") else Modifier),
                                trailIcon = if (action != null) Icons.Filled.MoreVert else null,
                                onClick = action,
                            )
                        }
                    }
                }

                // One line under the day for every voided or fixed punch.
                val corrections = day.punches.mapNotNull { punchNote(it) }

                // The test tag joins personId and the day string with an underscore. Merging into
                // one node happens only when the pills have no actions, so tappable pills stay
                // reachable one by one.
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .testTag("TimesheetDay${person.personId}_${day.day}")
                    // The day row is merged into one node only when its pills carry no actions.
                    .then(if (onPunch == null) Modifier.semantics(mergeDescendants = true) {} else Modifier)
                Column(
                    modifier = rowModifier,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The tablet layout keeps a 150 dp date column with the pills filling the
                    // middle and the hours on the right. The phone layout puts the date and hours
                    // on one row and wraps the pills below them.
                    if (tablet) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(day.shown, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.width(150.dp))
                            Box(Modifier.weight(1f)) { punches() }
                            Spacer(Modifier.width(12.dp))
                            Text(hours, style = MaterialTheme.typography.bodyMedium, color = b.ink, fontWeight = FontWeight.SemiBold)
                        }
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(day.shown, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            Text(hours, style = MaterialTheme.typography.bodyMedium, color = b.ink, fontWeight = FontWeight.SemiBold)
                        }
                        punches()
                    }
                    // Correction notes come in the same order as the day's punches. On tablets
                    // they are indented 150 dp so that they line up under the pills rather than
                    // under the date.
                    for (note in corrections) {
                        Text(
                            note,
                            style = MaterialTheme.typography.bodySmall,
                            color = b.muted,
                            modifier = if (tablet) Modifier.padding(start = 150.dp) else Modifier,
                        )
                    }
                }
            }
        }
    }
}
