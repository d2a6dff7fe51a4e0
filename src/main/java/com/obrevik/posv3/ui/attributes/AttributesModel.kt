package com.obrevik.posv3.ui.attributes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.AttributeSaved
import com.obrevik.pos.core.AttributesQuery
import com.obrevik.pos.core.AttributesList
import com.obrevik.pos.core.AttributesScreen
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.ProblemKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Attributes page's state and the calls it makes: the list, and the modal that edits a
 * definition sitting above it.
 */
class AttributesModel(val session: Session, val work: PageWork) {
    /** Everything the page can do, or null until [open] has it. */
    var service: AttributesService? by mutableStateOf(null)
        private set

    /** The page's screen, null until [open] has it. */
    var screen: AttributesScreen? by mutableStateOf(null)
        private set

    /** The last page of rows loaded. */
    var list: AttributesList? by mutableStateOf(null)
        private set

    /** The search, filters and page as they stand. */
    var query: AttributesQuery by mutableStateOf(AttributesQuery())
        private set

    /** The search box as the shopkeeper is typing it. */
    var typed by mutableStateOf("")

    /** The rows ticked on the list. */
    val selection = ListSelection()

    /** The row that saving just reached. */
    var highlight: Long? by mutableStateOf(null)

    /** The definition being edited, or null before any has been. */
    var editor: AttributeEditorState? by mutableStateOf(null)
        private set

    /** True while the editing modal itself is open, separate from which definition it edits. */
    var editorOpen by mutableStateOf(false)
        private set

    /** Follows the screen's read-only flag. */
    val readOnly: Boolean get() = screen?.readOnly == true

    /** Marks the page as refused for want of access. */
    private fun hidden() {
        work.refused = PageProblem(
            Words.t("at_hidden"),
            Words.t("at_hidden_fix"),
            kind = ProblemKind.NoAccess,
            again = false,
        )
    }

    /** Runs a call through [work]; a call that is not allowed hides the page, a forbidden one becomes a problem. */
    private suspend fun <T> ask(
        onProblem: ((PageProblem) -> Unit)? = null,
        again: (suspend () -> Unit)? = null,
        call: suspend () -> T,
    ): T? {
        // Both refusals make the call yield null, the same as an ordinary failure. These flags are
        // what tell them apart once work.run returns.
        var off = false
        var forbidden: PageProblem? = null
        val result = work.run(onProblem, again = again) {
            try {
                call()
            } catch (e: PosException.NotAllowed) {
                off = true
                null
            } catch (e: PosException.Forbidden) {
                forbidden = PageProblem(Words.label(e.key, Words.t("problem_forbidden")), Words.t("fix_forbidden"), again = false)
                null
            }
        }
        // The flags are acted on only after work.run has finished. A forbidden call goes to the
        // caller's onProblem when one is given, otherwise to work.problem.
        if (off) hidden()
        forbidden?.let {
            if (onProblem != null) onProblem(it) else work.problem = it
        }
        return result
    }

    /** Checks that the page is shown, then opens the service and screen and loads the list. */
    suspend fun open() {
        // A null result means the check failed and work.run has dealt with it. False means the
        // page is not shown to this session.
        val backstage = work.run(again = { open() }) {
            withContext(Dispatchers.IO) { session.shop.attributesShown() }
        } ?: return
        if (!backstage) {
            hidden()
            return
        }
        val opened = ask(again = { open() }) { AttributesService.forSession(session) } ?: return
        // The service stays set even if the screen call below fails, so a later retry can reach
        // it.
        service = opened
        screen = ask(again = { open() }) { opened.screen() } ?: return
        load()
    }

    /** Fetch one page of the list as the query says it stands. */
    suspend fun load() {
        val current = service ?: return
        // The query is read once, so the call sees a single snapshot even if the query changes
        // while the call waits.
        val asked = query
        val fetched = ask(again = { load() }) { current.list(asked) } ?: return
        if (query != asked) return
        list = fetched
        // Keep what the list actually applied.
        query = query.copy(limit = fetched.limit, offset = fetched.offset, status = fetched.status)
    }

    /** Searches from the first page. */
    suspend fun search(text: String) {
        if (text == query.search) return
        query = query.copy(search = text, offset = 0L)
        load()
    }

    /** Filters by status, from the first page. */
    suspend fun chooseStatus(status: String) {
        if (status == query.status) return
        query = query.copy(status = status, offset = 0L)
        load()
    }

    /** A page of this many rows, back to the first of them. */
    suspend fun pageSize(size: Long) {
        // This compares against what the loaded list applied, not the query. Before any list has
        // loaded, it never skips.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0L)
        load()
    }

    /** Any page of the list, as turning one does. */
    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /** Sort by a header; choosing the same header again turns the order over. */
    suspend fun sort(key: String) {
        // Sorting flips to "desc" only when the loaded list reports it is sorted ascending by this
        // same key. Otherwise it is "asc". For example, "name" asc becomes desc, "name" desc
        // becomes asc, and a new key starts at asc.
        val order = if (list?.let { it.sorted && it.sort == key && it.order == "asc" } == true) "desc" else "asc"
        query = query.copy(sort = key, order = order, offset = 0L)
        load()
    }

    /** No search, no status; the page size kept. */
    suspend fun clear() {
        typed = ""
        query = AttributesQuery(limit = query.limit)
        load()
    }

    /** The failed call again, or a fresh open or load. */
    suspend fun tryAgain() {
        // The stored retry is cleared before it runs, so a retry that fails again leaves only its
        // own retry behind.
        work.problem = null
        val retry = work.retry
        work.retry = null
        // A page refused for access is not retried.
        if (work.refused != null) return
        // With no stored retry, the page opens if there is no service yet, or else reloads.
        if (retry != null) retry() else if (service == null) open() else load()
    }

    /** Deletes these definitions and reloads the list. */
    suspend fun delete(ids: List<Long>) {
        val current = service ?: return
        if (ids.isEmpty()) return
        val result = ask(null, null) { current.delete(ids) } ?: return
        work.toast(result.toast)
        load()
    }

    /** Restores these definitions and reloads the list. */
    suspend fun restore(ids: List<Long>) {
        val current = service ?: return
        if (ids.isEmpty()) return
        val result = ask(null, null) { current.restore(ids) } ?: return
        work.toast(result.toast)
        load()
    }

    // --- The modal ---

    /** Open the edit form for one definition. */
    suspend fun edit(definitionId: Long) {
        val current = service ?: return
        val loaded = ask(null, null) { current.form(definitionId) } ?: return
        // A fresh editor replaces any earlier one. Closing only clears editorOpen, so the last
        // editor stays until the next edit.
        editor = AttributeEditorState(loaded)
        editorOpen = true
    }

    fun closeEditor() {
        editorOpen = false
    }

    /** Saves the typed form; only one save runs at a time. */
    suspend fun save(e: AttributeEditorState) {
        val current = service ?: return
        // A second save while one is running does nothing.
        if (e.saving) return
        e.saving = true
        // The finally resets saving even when typed() or the save call throws.
        try {
            val form = e.typed()
            val definitionId = e.form.definitionId
            // Problems land in the form's errors rather than on the page, and no retry is passed.
            when (val outcome = ask({ e.errors = FormErrors(it.title, listOf(it.message)) }) {
                current.save(definitionId, form)
            }) {
                is AttributeSaved.Saved -> {
                    closeEditor()
                    work.toast(outcome.toast)
                    highlight = outcome.definitionId
                    load()
                }

                is AttributeSaved.Refused -> e.refused(outcome)
                is AttributeSaved.Gone -> e.errors = FormErrors(ModuleWords.said(outcome.toast.parts))
                // A null outcome means the call failed and ask has already reported it.
                null -> Unit
            }
        } finally {
            e.saving = false
        }
    }

    /** Adds the typed value, only locally while the definition is new. */
    suspend fun addValue(e: AttributeEditorState) {
        // While the definition is new, values live only in the editor and make no call.
        if (e.form.isNew) {
            e.keepValue()
            return
        }
        val current = service ?: return
        val value = e.value
        // An empty value is dropped without a call.
        if (value.isEmpty()) return
        val definitionId = e.form.definitionId
        val saved = ask({ e.errors = FormErrors(it.title, listOf(it.message)) }) { current.addValue(definitionId, value) } ?: return
        // This passes true only when the saved result carries no error. Removing a value always
        // passes false.
        e.valuesSaved(saved, saved.error == null)
    }

    /** Removes a value, only locally while the definition is new. */
    suspend fun removeValue(e: AttributeEditorState, value: String) {
        if (e.form.isNew) {
            e.dropValue(value)
            return
        }
        val current = service ?: return
        val definitionId = e.form.definitionId
        val saved = ask({ e.errors = FormErrors(it.title, listOf(it.message)) }) { current.removeValue(definitionId, value) } ?: return
        e.valuesSaved(saved, false)
    }
}
