/*
 * Keeps the readings page's state in Compose state, so every change below is visible to the UI.
 * `open` fetches the service through `work.run` and then loads; each navigation step edits `query`
 * and calls `load`. `load` fetches a page for the current kind and copies what the page reports
 * back into `query` and the editable fields. Printing and closing a Z use the same service, and a
 * null from `work.run` simply ends the step. Nothing but `tryAgain` and `choose` does anything
 * until `open` has set `service`.
 */
package com.obrevik.posv3.ui.readings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ReadingPage
import com.obrevik.pos.core.ReadingPrint
import com.obrevik.pos.core.ReadingsQuery
import com.obrevik.pos.core.ZCloseOffer
import com.obrevik.pos.core.ZCloseResult
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageToast
import com.obrevik.posv3.ui.common.PageWork

/** The readings page's state and the only places it changes.
 * `z` decides whether the X or the Z reading is paged and printed.
 * HOLDS: the readings service, the current page, query text, print text,
 * modes, the close-in-flight flag, pulses, and the shared work state.
 * EXPOSES: `open`, `load`, `choose`, `show`, `backToOpen`, `see`, `print`,
 * `printBack`, `closeZ`, and `tryAgain`. */
class ReadingsModel(
    val session: Session,
    val work: PageWork,
    z: Boolean,
    /** Whether X and Z may be offered; the starting kind is shown either way. */
    canX: Boolean = true,
    canZ: Boolean = true,
) {
    var service by mutableStateOf<ReadingsService?>(null)
        private set
    var page by mutableStateOf<ReadingPage?>(null)
        private set
    var query by mutableStateOf(ReadingsQuery())
        private set

    var z by mutableStateOf(z)
        private set

    /**
     * Fixed from the constructor's `z`, so the starting kind stays offered: z=false with
     * canX=false still gives xShown true.
     */
    val xShown = canX || !z
    val zShown = canZ || z

    var loading by mutableStateOf(false)
        private set

    /**
     * Freely editable fields; `show` reads them into `query`, and each accepted `load` overwrites
     * them.
     */
    var machine by mutableStateOf("")
    var day by mutableStateOf("")
    var location by mutableStateOf("")

    var printed by mutableStateOf<ReadingPrint?>(null)
        private set
    var closing by mutableStateOf(false)
        private set
    /**
     * Only ever incremented, so each change marks one event rather than a value.
     */
    var toTop by mutableIntStateOf(0)
        private set

    var closedPulse by mutableIntStateOf(0)
        private set

    suspend fun open() {
        val es =
            work.run(again = { open() }) { ReadingsService.forSession(session) } ?: return
        service = es
        load()
    }

    suspend fun load() {
        // The kind and query are captured before suspending, so the check below compares against
        // the kind asked for.
        val es = service ?: return
        val asked = query
        val wanted = z
        loading = true
        val loaded =
            try {
                work.run(again = { load() }) { es.page(wanted, asked) }
            } finally {
                loading = false
            }
        // A page for a kind that was switched away from meanwhile is dropped.
        if (loaded != null && wanted == z) {
            page = loaded
            // A refused page is shown but leaves `query` and the fields as they were.
            if (loaded.refused == null) {
                query =
                    ReadingsQuery(
                        day = loaded.day,
                        location = loaded.locationShown,
                        machine = loaded.machineShown,
                        z = loaded.zId?.toString() ?: "",
                    )
                machine = loaded.machineShown
                day = loaded.day
                location = loaded.locationShown
            }
        }
    }

    suspend fun choose(wantZ: Boolean) {
        // Picking the same kind reloads only when no page is loaded yet.
        if (wantZ == z && page != null) return
        z = wantZ
        // The selected Z id is dropped when switching kinds.
        query = query.copy(z = "")
        printed = null
        work.toast = null
        work.problem = null
        if (service == null) open() else load()
    }

    suspend fun show() {
        val current = page ?: return
        query =
            ReadingsQuery(
                day = if (current.dayShown && day.isNotBlank()) day else current.day,
                location = if (current.locations.isEmpty()) query.location else location,
                machine = if (current.machines.isEmpty()) query.machine else machine,
                z = "",
            )
        load()
    }

    suspend fun backToOpen() {
        query = query.copy(z = "")
        load()
    }

    suspend fun see(zId: Long) {
        query = query.copy(z = zId.toString())
        load()
        toTop++
    }

    suspend fun print(asked: ReadingsQuery = query) {
        val es = service ?: return
        val wanted = z
        // On a null result `printed` keeps its previous value.
        printed = work.run { es.print(wanted, asked) } ?: return
    }

    suspend fun printBack() {
        printed = null
        load()
    }

    suspend fun closeZ(offer: ZCloseOffer) {
        val es = service ?: return
        // The `closing` flag turns away a second close while one is in flight.
        if (!offer.canClose || closing) return
        closing = true
        try {
            val result =
                work.run { es.closeZ(offer.machineId, offer.z) }
            when (result) {
                null -> Unit
                is ZCloseResult.Closed -> {
                    // A successful close selects the new id, reloads, and pulses both counters.
                    query = query.copy(z = result.zId.toString())
                    load()
                    toTop++
                    closedPulse++
                }
                is ZCloseResult.Refused -> {
                    load()
                    // The refusal is shown as a non-sticky toast after the reload.
                    work.toast = PageToast(ReadingWords.said(result.refusal.parts), false)
                }
            }
        } finally {
            closing = false
        }
    }

    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        work.retry = null
        // While `work.refused` is set, the stored retry is discarded and nothing runs.
        if (work.refused != null) return
        when {
            retry != null -> retry()
            service == null -> open()
            else -> load()
        }
    }
}
