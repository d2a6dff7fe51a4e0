/*
 * Holds the Compose state for an employees page and drives its loading, paging, sorting, search,
 * delete, mail and editor actions through an EmployeesService. open must run first: it gets the
 * service and the screen, then load fetches rows for the current query. Each service call goes
 * through ask, which sends failures to a caller's handler or to PageWork's problem and retry.
 * Whether changes are allowed, and whether they go through the office carrier, comes from the
 * screen and the session.
 */
package com.obrevik.posv3.ui.employees

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.EmployeeSaved
import com.obrevik.pos.core.EmployeesList
import com.obrevik.pos.core.EmployeesQuery
import com.obrevik.pos.core.EmployeesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageToast
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.customers.mailTo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The default takes the screen from the service itself; a different function can be passed in to
 * supply it.
 */
class EmployeesModel(
    val session: Session,
    val work: PageWork,
    private val screenOf: suspend (EmployeesService) -> EmployeesScreen = { service -> service.screen() },
) {
    var service: EmployeesService? by mutableStateOf(null)
        private set
    var screen: EmployeesScreen? by mutableStateOf(null)
        private set
    var list: EmployeesList? by mutableStateOf(null)
        private set
    var query: EmployeesQuery by mutableStateOf(EmployeesQuery())
        private set
    var typed: String by mutableStateOf("")
    val selection: ListSelection = ListSelection()
    var highlight: Long? by mutableStateOf(null)

    var editor: EmployeeEditorState? by mutableStateOf(null)
        private set
    var editorOpen: Boolean by mutableStateOf(false)
        private set

    // A null screen gives false; an online screen in a session with no office gives true, the same
    // as an onlineOnly screen.
    val onlineOnly: Boolean get() {
        val current = screen
        return current != null && (current.onlineOnly || (current.online && session.office == null))
    }

    // This is null when the screen is not online, and also when the session has no office.
    internal val online: OfficeCarrier? get() {
        val current = screen
        return if (current != null && current.online) session.office else null
    }

    // Deletes, edits and saves check this, so they do nothing until a screen is loaded.
    val changes: Boolean get() = screen != null && !onlineOnly

    // Runs a call through the page; a problem goes to onProblem if given, else to the page with its retry.
    private suspend fun <T> ask(
        onProblem: ((PageProblem) -> Unit)? = null,
        again: (suspend () -> Unit)? = null,
        call: suspend () -> T,
    ): T? {
        // The lambda writes this when the call throws. Cancellation is rethrown so a cancelled
        // coroutine stops instead of showing a problem.
        var problem: PageProblem? = null
        val answer = work.run(onProblem, again) {
            try {
                call()
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Throwable) {
                problem = PageProblem(failure.message ?: failure.toString(), "", again = true)
                null
            }
        }
        val found = problem
        // With a handler, page state is left alone. Otherwise the problem is shown, and the retry
        // is kept only when again is true, which it always is for problems built here.
        if (found != null) {
            if (onProblem != null) {
                onProblem(found)
                return answer
            }
            work.problem = found
            work.retry = if (found.again) again else null
        }
        return answer
    }

    suspend fun open() {
        // Each step returns on a null answer, so the screen is never set without a service, and a
        // retry restarts the whole sequence.
        val opened = ask(again = { open() }) { EmployeesService.forSession(session) } ?: return
        service = opened
        val gate = ask(again = { open() }) { screenOf(opened) } ?: return
        screen = gate
        load()
    }

    suspend fun load() {
        val current = service ?: return
        val asked = query
        val fetched = ask(again = { load() }) { current.list(asked) } ?: return
        // If the query changed while waiting, for example a new search, this result is dropped,
        // because the newer load sets the list.
        if (query != asked) return
        list = fetched
        // The query adopts the limit and offset the server answered with.
        query = query.copy(limit = fetched.limit, offset = fetched.offset)
    }

    suspend fun search(text: String) {
        // An unchanged search skips the reload, and a new one goes back to the first page.
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    suspend fun pageSize(size: Long) {
        // The size is compared with the loaded list's limit, not the query's.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    suspend fun sort(key: String) {
        // Only asc on the same sorted key flips to desc. Sorting name asc gives desc, and any
        // other key, or a desc column, gives asc.
        val through = if (list?.sorted == true && list?.sort == key && list?.order == "asc") "desc" else "asc"
        query = query.copy(sort = key, order = through, offset = 0)
        load()
    }

    suspend fun clear() {
        typed = ""
        val kept = query.limit
        // Keeps sort, order and limit; search and offset go back to EmployeesQuery defaults.
        query = EmployeesQuery(sort = query.sort, order = query.order, limit = kept)
        load()
    }

    suspend fun tryAgain() {
        // The stored retry is used once. When work.refused is set, nothing runs.
        work.problem = null
        val retry = work.retry
        work.retry = null
        if (work.refused != null) return
        when {
            retry != null -> retry()
            service == null -> open()
            else -> load()
        }
    }

    suspend fun delete(ids: List<Long>) {
        val current = service ?: return
        // The carrier and time are read before the call, so the whole delete uses the same values.
        if (ids.isEmpty() || !changes) return
        val carrier = online
        val now = session.now()
        val removed = ask { deleteDone(current, carrier, ids, now) } ?: return
        work.toast(removed.toast)
        // After an online delete of at least one row, a failed or timed-out pull replaces the
        // toast with its text joined to em_deleted_later.
        if (
            carrier != null &&
            removed.done > 0 &&
            !pulled()
        ) work.toast = PageToast(joined(ModuleWords.said(removed.toast.parts), Words.t("em_deleted_later")), removed.toast.success)
        load()
    }

    // Waits at most 15_000 ms; a timeout, a missing sync or any failure other than cancellation
    // gives false.
    private suspend fun pulled(): Boolean {
        val sync = session.sync ?: return false
        return try {
            withTimeoutOrNull(15_000) { pulledSync(sync) } ?: false
        } catch (failure: CancellationException) {
            throw failure
        } catch (_: Throwable) {
            false
        }
    }

    // Only rows on the loaded page are searched; empty emails are dropped and repeats kept once.
    fun addresses(ids: List<Long>): List<String> = list?.rows.orEmpty()
        .filter { it.personId in ids }.map { it.email }.filter { it.isNotEmpty() }.distinct()

    fun email(context: Context, ids: List<Long>) {
        val recipients = addresses(ids)
        // With no addresses nothing happens; the problem uses again = false, so tryAgain has no
        // retry to run.
        if (recipients.isNotEmpty() && !mailTo(context, recipients)) {
            work.problem = PageProblem(Words.t("em_no_mail_app"), recipients.joinToString(", "), again = false)
        }
    }

    suspend fun edit(personId: Long?) {
        val current = service ?: return
        if (!changes) return
        val carrier = online
        // The editor opens only when editForm returns a value; a failure goes to the page.
        val openedTyped = ask { editForm(current, personId, carrier) } ?: return
        val opened = EmployeeEditorState(openedTyped)
        opened.openAt(openedTyped)
        editor = opened
        editorOpen = true
    }

    suspend fun next(e: EmployeeEditorState, at: Int) {
        val current = service ?: return
        val wizard = e.wizardSteps
        // Ignores editors that are not wizards and clicks while a check is running.
        if (!e.wizard || wizard.checking) return
        // The target step is chosen before the check, from the steps shown after at.
        val move = wizard.shown.firstOrNull { it > at }
        wizard.checking = true
        // The flag and label are reset in finally. A failed check gives null, which is treated
        // like no problems, so the wizard just moves on.
        val problems = try {
            coroutineScope { checkProblems(current, e, wizard) }
        } catch (failure: CancellationException) {
            throw failure
        } catch (_: Throwable) {
            null
        } finally {
            wizard.checking = false
            wizard.nextLabel = l("rpos_people_wiz_next")
        }
        if (problems == null) {
            if (move != null) wizard.show(move)
            return
        }
        // nextFrom splits the problems into those to show and the step that blocks the move.
        val (shown, blocked) = e.nextFrom(at, problems)
        e.showProblems(shown, at)
        if (blocked != null) wizard.show(blocked)
    }

    fun closeEditor() { editorOpen = false }

    suspend fun save(e: EmployeeEditorState) {
        val current = service ?: return
        // The saving flag stops a second save until this one ends, and finally clears it even on
        // early returns.
        if (e.saving || !changes) return
        e.saving = true
        try {
            val attempt = e.typed()
            val who = e.form.personId
            val now = session.now()
            val carrier = online
            val saved = ask(
                onProblem = { e.errors = FormErrors(it.title, listOfNotNull(it.message.takeIf { item -> item.isNotEmpty() })) },
            ) { saveDone(carrier, current, who, attempt, now) } ?: return
            when (saved) {
                is EmployeeSaved.Saved -> {
                    closeEditor()
                    val text = ModuleWords.said(saved.toast.parts).trimEnd()
                    work.toast = if (saved.offline) {
                        PageToast(joined(text, Words.t("em_signin_here", saved.name)), saved.toast.success)
                    } else {
                        PageToast.of(saved.toast)
                    }
                    // This overrides the toast set above, including the offline one, when an
                    // online pull fails.
                    if (carrier != null && !pulled()) {
                        work.toast = PageToast(joined(text, Words.t("em_online_later")), saved.toast.success)
                    }
                    // The saved row is highlighted before reloading so it can be marked in the new
                    // list.
                    highlight = saved.personId
                    load()
                }
                is EmployeeSaved.Refused -> e.refused(saved)
            }
        } finally {
            e.saving = false
        }
    }

}
