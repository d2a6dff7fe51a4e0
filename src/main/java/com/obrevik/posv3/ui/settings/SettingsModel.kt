package com.obrevik.posv3.ui.settings

import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.SettingsDevice
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsSaved
import com.obrevik.pos.core.SettingsScreen
import com.obrevik.pos.core.SettingsTabName
import com.obrevik.posv3.BuildConfig
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageWork
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Field kinds named for display only.
 */
internal val SHOWN_ONLY = setOf("shown", "note", "heading", "web")

/**
 * Destination tax keys; shares no key with DESTINATION_OFF.
 */
internal val DESTINATION_ON = setOf(
    "default_tax_code", "default_tax_category", "default_tax_jurisdiction",
)
/**
 * Fixed-rate tax keys: included flag plus two rate/name pairs.
 */
internal val DESTINATION_OFF = setOf(
    "tax_included", "default_tax_1_rate", "default_tax_1_name",
    "default_tax_2_rate", "default_tax_2_name",
)
/** Invoice, quote and work-order keys. */
internal val INVOICING = setOf(
    "sales_invoice_format", "recv_invoice_format",
    "invoice_default_comments", "invoice_email_message", "invoice_type",
    "sales_quote_format", "line_sequence", "last_used_invoice_number",
    "last_used_quote_number", "quote_default_comments",
    "work_order_enable", "work_order_format", "last_used_work_order_number",
)

/** The work-order format and number keys. */
internal val WORK_ORDERS = setOf("work_order_format", "last_used_work_order_number")

/**
 * Every INVOICING key except invoice_type and line_sequence.
 */
internal val POSTED_AGAIN = setOf(
    "sales_invoice_format", "sales_quote_format", "recv_invoice_format",
    "invoice_default_comments", "invoice_email_message", "last_used_invoice_number",
    "last_used_quote_number", "quote_default_comments", "work_order_enable",
    "work_order_format", "last_used_work_order_number",
)

/**
 * Holds the Settings page state: the screen and its tab list, the shown tab's state, the machine,
 * spot and fee editors and the page toast. Every core call goes through the session's
 * [SettingsService] inside [work], so slowness and problems show on the page.
 */
class SettingsModel(val session: Session, val work: PageWork) {

    var service: SettingsService? by mutableStateOf(null)
        private set
    var screen: SettingsScreen? by mutableStateOf(null)
        private set
    /** The shown tab's live state; null until a tab has loaded. */
    var tab: SettingsTabState? by mutableStateOf(null)
        private set
    /** The id of the tab the tab row marks. */
    var shown: String by mutableStateOf("")
        private set
    /** Whether the phone sheet of the shown tab is open. */
    var tabOpen: Boolean by mutableStateOf(false)
        private set
    /** The toast of the last action; the page clears a success toast after a while. */
    var toast: ShownToast? by mutableStateOf(null)

    // The editors: each keeps its last state while closed, so the sheet can animate out.
    var machine: MachineFormState? by mutableStateOf(null)
        private set
    var machineOpen: Boolean by mutableStateOf(false)
        private set
    var spot: SpotFormState? by mutableStateOf(null)
        private set
    var spotOpen: Boolean by mutableStateOf(false)
        private set
    var fees: FeesFormState? by mutableStateOf(null)
        private set
    var feesOpen: Boolean by mutableStateOf(false)
        private set

    /** The layout the page opened in: a tablet always shows a tab beside the tab row. */
    private var tablet = false
    /** The states of the system sub-tabs picked so far, keyed by sub-tab id. */
    private val states = HashMap<String, SettingsTabState>()

    /** A paired device only reads its settings; the office edits them. */
    val readOnly: Boolean get() = screen?.readOnly == true

    /** Open the page: get the service for the session and load the screen. */
    suspend fun open(tablet: Boolean) {
        this.tablet = tablet
        val open = service ?: work.run(again = { open(tablet) }) { SettingsService.forSession(session) } ?: return
        service = open
        val loaded = work.run(again = { open(tablet) }) { openScreen(open) } ?: return
        screen = loaded
        // On a tablet the first tab shows at once; a phone starts on the tab list.
        if (tablet && tab == null) loaded.tabs.firstOrNull()?.let { show(it.id) }
    }

    /** The page's first load in the given layout; later calls reload the shown tab. */
    suspend fun rebuildForm(tablet: Boolean) {
        val state = tab
        if (screen == null || state == null) open(tablet) else load(state.page.sub.ifEmpty { state.page.tab })
    }

    /** Load tab [id] and show it. */
    suspend fun show(id: String) {
        shown = id
        load(id)
        tabOpen = tab != null
    }

    /** Fetch the page of tab (or system sub-tab) [id] and make it the shown tab. */
    private suspend fun load(id: String, background: Boolean = false) {
        val open = service ?: return
        val page = work.run(
            // A background refresh keeps its failure off the page.
            onProblem = if (background) ({ _ -> }) else null,
            again = { load(id) },
        ) { loadPage(open, id, session.now(), device()) } ?: return
        showPage(page)
    }

    /** Draw [page] as the shown tab; a system sub-tab page is also kept for its chip. */
    private fun showPage(page: SettingsPage) {
        val state = SettingsTabState(page, readOnly || page.readOnly)
        if (page.sub.isNotEmpty()) states[page.sub] = state
        tab = state
        shown = page.tab
    }

    /** The device facts the system tab lists. */
    private fun device(): SettingsDevice = SettingsDevice(
        appVersion = BuildConfig.VERSION_NAME,
        os = "Android ${Build.VERSION.RELEASE}",
        // The shop file in megabytes, e.g. "2.4 MB".
        fileSize = "%.1f MB".format(Locale.ROOT, File(session.device.file).length() / 1_048_576.0),
    )

    /** Before a system chip switches: hold a state for [name] so the strip marks it at once,
     *  from its last loaded page or else the shown page under its id. */
    fun cloneState(name: SettingsTabName) {
        val from = tab ?: return
        if (name.id !in states) states[name.id] = SettingsTabState(from.page.copy(sub = name.id), from.readOnly)
    }

    /** The state held for system sub-tab [name], or the shown tab when none is held. */
    fun stateFor(name: SettingsTabName): SettingsTabState? = states[name.id] ?: tab

    /** Show [state] at once and, with [refresh], load its page afresh in [scope] on [main]; a
     *  [background] refresh shows no problem. */
    fun setTab(
        state: SettingsTabState?,
        scope: CoroutineScope,
        main: MainCoroutineDispatcher,
        background: Boolean,
        refresh: Boolean,
    ) {
        state ?: return
        tab = state
        shown = state.page.tab
        if (refresh) scope.launch(main) { load(state.page.sub.ifEmpty { state.page.tab }, background) }
    }

    fun closeTab() {
        tabOpen = false
    }

    /** Save the shown tab: its rows when it has a rows table, else its posted fields. */
    suspend fun save() {
        val open = service ?: return
        val state = tab ?: return
        // A second save of the same tab is dropped while one is in flight.
        if (state.saving) return
        state.saving = true
        try {
            val now = session.now()
            val saved = work.run(onProblem = { state.problem = it }) {
                if (state.page.rows != null) submitRowsSaved(open, state, state.rowsOn, state.rowsPosted(), now)
                else submitFieldsSaved(open, state, state.posted(), now)
            } ?: return
            took(saved, state)
        } finally {
            state.saving = false
        }
    }

    suspend fun submit() = save()

    /** Show a save's answer: its toast, then the fresh page when saved, or the errors on the
     *  tab's fields when refused (the typed values stay). */
    private fun took(saved: SettingsSaved, state: SettingsTabState? = tab) {
        toast = ShownToast.of(saved.toast)
        if (saved.saved) saved.page?.let(::showPage) else state?.refused(saved.errors)
    }

    /** A NotAllowed on a read-only device means the office took the change away. */
    private fun revoked() {
        toast = ShownToast("warning", Words.t("settings_read_only"))
    }

    /** Run one saving call with the current time and show its answer. */
    private suspend fun act(call: suspend (SettingsService, String) -> SettingsSaved) {
        val open = service ?: return
        val saved = work.run { askAnswer({ actSaved(call, open, session.now()) }, this, ::revoked) } ?: return
        took(saved)
    }

    suspend fun archive(locationId: Long) = act(com.obrevik.posv3.ui.settings.archive(locationId))

    suspend fun restore(locationId: Long) {
        val open = service ?: return
        val saved = work.run { askAnswer({ restoreSavedLocation(open, session.now(), locationId) }, this, ::revoked) } ?: return
        took(saved)
    }

    /** Flip the shown tab's switch. */
    suspend fun setSwitch(on: Boolean) {
        val open = service ?: return
        val id = tab?.page?.tab ?: return
        val saved = work.run { askAnswer({ setSwitchSaved(open, session.now(), id, on) }, this, ::revoked) } ?: return
        took(saved)
    }

    suspend fun archiveWallet(walletId: Long, archived: Boolean) = act(com.obrevik.posv3.ui.settings.archiveWallet(walletId, archived))

    suspend fun removeMachine(machineId: Long) = act(com.obrevik.posv3.ui.settings.removeMachine(machineId))

    /** Follow a check's go: to a field's step of the shown tab, or to another tab. */
    suspend fun goTo(go: String, target: String) {
        when (go) {
            "field" -> {
                val state = tab ?: return
                state.stepOf(target)?.let { state.steps.show(it) }
                tabOpen = true
            }
            "tab" -> show(target)
        }
    }

    /** Try again on the problem bar: re-run the stored retry, or reopen / reload the tab. */
    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        work.retry = null
        if (work.refused != null) return
        val state = tab
        when {
            retry != null -> retry()
            screen == null -> open(tablet)
            state != null -> load(state.page.sub.ifEmpty { state.page.tab })
        }
    }

    // ── the machine editor

    /** Open the machine editor; a null id adds a machine. */
    suspend fun editMachine(machineId: Long?) {
        val open = service ?: return
        val form = work.run { editMachineForm(open, machineId) } ?: return
        machine = MachineFormState(form)
        machineOpen = true
    }

    fun closeMachine() {
        machineOpen = false
    }

    suspend fun saveMachine(state: MachineFormState) {
        val open = service ?: return
        if (state.saving) return
        state.saving = true
        try {
            val out = work.run(onProblem = { state.problem = it }) {
                saveMachineSaved(open, state, state.typed(), session.now())
            } ?: return
            out.toast?.let { toast = ShownToast.of(it) }
            if (out.saved) {
                closeMachine()
                out.page?.let(::showPage)
            } else {
                // A refusal comes back as the form with its errors.
                out.form?.let { machine = MachineFormState(it) }
            }
        } finally {
            state.saving = false
        }
    }

    // ── the spot editor

    suspend fun editSpot(locationId: Long) {
        val open = service ?: return
        val form = work.run { editSpotForm(open, locationId) } ?: return
        spot = SpotFormState(form)
        spotOpen = true
    }

    fun closeSpot() {
        spotOpen = false
    }

    suspend fun saveSpot(state: SpotFormState) {
        val open = service ?: return
        if (state.saving) return
        state.saving = true
        try {
            val out = work.run(onProblem = { state.problem = it }) {
                saveSpotSaved(open, state, state.lat, state.lng, state.radiusText, session.now())
            } ?: return
            out.toast?.let { toast = ShownToast.of(it) }
            if (out.saved) {
                closeSpot()
                out.page?.let(::showPage)
            } else {
                out.form?.let { spot = SpotFormState(it) }
            }
        } finally {
            state.saving = false
        }
    }

    // ── the wallet fee editor

    suspend fun editFees(walletId: Long) {
        val open = service ?: return
        // A wallet whose fees can't be edited here answers with the reason, shown as a toast.
        val form = work.run {
            editFeesForm(open, walletId) { why -> toast = ShownToast("warning", Words.label(why, why)) }
        } ?: return
        fees = FeesFormState(form)
        feesOpen = true
    }

    fun closeFees() {
        feesOpen = false
    }

    suspend fun saveFees(state: FeesFormState) {
        val open = service ?: return
        if (state.saving) return
        state.saving = true
        try {
            val out = work.run(onProblem = { state.problem = it }) {
                saveFeesSaved(open, state, state.typed(), session.now())
            } ?: return
            out.toast?.let { toast = ShownToast.of(it) }
            if (out.saved) {
                closeFees()
                out.page?.let(::showPage)
            } else {
                out.form?.let { fees = FeesFormState(it) }
            }
        } finally {
            state.saving = false
        }
    }
}
