package com.obrevik.posv3.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.BoardNotice
import com.obrevik.pos.core.NoticeBoard
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageToast
import com.obrevik.posv3.ui.common.pageProblemOf
import java.util.concurrent.CancellationException

/**
 * The notice board's own state — a sub-view of Home — held here
 * so the board keeps its place while opened, searched, and paged.
 */
class NoticeBoardState(private val session: Session) {
    /** Whether the board is open over the dashboard. */
    var open by mutableStateOf(false)
        private set

    /** What the board last told us. */
    var board: NoticeBoard? by mutableStateOf(null)
        private set

    /** The notices as loaded so far, in board order. */
    val notices = mutableStateListOf<BoardNotice>()

    /** The search text the field holds — what the user has typed. */
    var typed by mutableStateOf("")

    /** The kind they narrow to, or `""` for all. */
    var kind by mutableStateOf("")
        private set

    /** The search actually applied to what is shown. */
    private var search: String = ""

    /** Whether a page is in flight. */
    var loading by mutableStateOf(false)
        private set

    /** The last message to show the user, success or failure. */
    var said: PageToast? by mutableStateOf(null)

    /** Open the board with everything showing. */
    suspend fun show() {
        open = true
        typed = ""
        // Reset directly rather than through find, so the load below is never skipped.
        search = ""
        kind = ""
        said = null
        load(offset = 0)
    }

    fun close() {
        open = false
    }

    /**
     * Load a page starting at [offset]. An offset of 0 replaces what is shown;
     * anything else appends to it.
     */
    suspend fun load(offset: Long) {
        loading = true
        // Both filters are captured before the call, so a find or chooseKind that lands while
        // this request is suspended makes its page stale.
        val asked = search
        val askedKind = kind
        fun stale() = asked != search || askedKind != kind
        try {
            val page = HomeService.forSession(session).noticeBoard(asked, askedKind, offset)
            // Only keep the page if it is still what they are looking at.
            if (stale()) return
            board = page
            // The list is cleared only once the new page has arrived, so a failed or stale load
            // leaves the old notices showing.
            if (offset == 0L) notices.clear()
            notices.addAll(page.notices)
        } catch (failure: CancellationException) {
            // Cancellation is rethrown rather than toasted; finally still clears loading.
            throw failure
        } catch (failure: Throwable) {
            // A stale search's failure is not shown either.
            if (stale()) return
            val problem = pageProblemOf(failure)
            said = PageToast("${problem.title}. ${problem.message}", false)
        } finally {
            // A stale search leaves the spinner to the newer one still running.
            if (!stale()) loading = false
        }
    }

    /** Apply a search; does nothing if it has not changed. */
    suspend fun find(text: String) {
        // Compared with the applied search, not typed, so an unchanged search triggers no reload.
        if (text == search) return
        search = text
        load(offset = 0)
    }

    /** Pick a kind of notice, or all of them. */
    suspend fun chooseKind(chosen: String) {
        if (chosen == kind) return
        kind = chosen
        load(offset = 0)
    }

    /** Read more — append the next page after what is shown. */
    suspend fun more() {
        // Nothing loaded yet means there is no position to continue from.
        val page = board ?: return
        // The offset comes from the board's own count, not notices.size.
        load(offset = page.shown)
    }

    /** Acknowledge a notice; on success the board reloads from the start. */
    suspend fun acknowledge(noticeId: Long) {
        try {
            val result = HomeService.forSession(session).acknowledgeNotice(noticeId)
            said = PageToast.of(result)
            // Offset 0 replaces the list rather than appending.
            if (result.success) load(offset = 0)
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Throwable) {
            val problem = pageProblemOf(failure)
            said = PageToast("${problem.title}. ${problem.message}", false)
        }
    }
}
