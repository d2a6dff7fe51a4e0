package com.obrevik.posv3.ui.phones

import com.obrevik.pos.core.PhoneAction
import com.obrevik.pos.core.PhonesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.ui.common.Fetched
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeState
import com.obrevik.posv3.ui.common.officeRefusal

/**
 * The phones board: read from the local [source], swapped for the office's live board when the
 * screen is kept on the server, and carrying shopkeeper actions that need the office.
 */
class PhonesModel(
    val session: Session,
    val office: OfficeCarrier? = session.office,
    /** The local source of the board; its screen tells whether the office keeps a live copy. */
    private val source: suspend (Session) -> PhonesScreen,
) {
    /** The shared office outcome holder: loading → board, or a refusal note. */
    val state = OfficeState<PhonesScreen>()

    /**
     * Loads the board, announcing the live load when there is an office to ask.
     */
    suspend fun load() {
        if (office != null) {
            state.asking = Words.t("office_live_loading", ModuleWords.l("rpos_phones_title"))
        }
        state.load(
            { r -> officeRefusal(r, "PhonesRefused") },
            { load() },
            { fetch() },
        )
    }

    /** Re-fetches the board, guarded so a lingering reload cannot stack. */
    suspend fun refresh() {
        // While a load is in flight this call does nothing.
        if (!state.busy) load()
    }

    /**
     * Reads the local board, then the live one from the office when the board is server-kept;
     * falls back to the local board when the office has no routes.
     */
    private suspend fun fetch(): Fetched<PhonesScreen> {
        val screen = source(session)
        val carrier = office
        // The live board is asked for only when the local screen says the server keeps it and an
        // office exists; otherwise the local board stands.
        if (!screen.serverKept || carrier == null) return Fetched(screen)
        return try {
            Fetched(PhonesService.forSession(session).live(carrier), true)
        } catch (e: NoOfficeRoutes) {
            Fetched(screen)
        }
    }

    /**
     * Runs [action] on a phone through the office and applies the confirmed board in place;
     * the write needs the office, so with none it no-ops.
     */
    suspend fun act(phoneId: Long, action: PhoneAction, done: String) {
        val office = office ?: return
        // Non-positive ids are dropped before any office call, leaving the board and done note
        // untouched.
        if (phoneId <= 0) return
        // A null result returns early, so neither the board nor the done note changes.
        val screen = state.act { PhonesService.forSession(session).act(office, phoneId, action) } ?: return
        state.screen = screen
        state.done(done)
    }
}
