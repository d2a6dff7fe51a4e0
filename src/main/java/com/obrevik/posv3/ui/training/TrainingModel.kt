package com.obrevik.posv3.ui.training

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.TrainingAsked
import com.obrevik.pos.core.TrainingFile
import com.obrevik.pos.core.TrainingScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.ui.common.Fetched
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeState
import com.obrevik.posv3.ui.common.officeRefusal

/**
 * Training screen model: reads the training record live from the office when a carrier is set
 * (falling back to the offline source when the office has no routes), and sends or cancels
 * training asks against the office.
 */
class TrainingModel(
    val session: Session,
    private val files: List<TrainingFile>,
    /** The office carrier this model talks to; defaults to the session's own. */
    val office: OfficeCarrier? = session.office,
    /** The offline source, used when there is no office carrier or it has no routes. */
    private val source: suspend (Session, List<TrainingFile>) -> TrainingScreen,
) {
    val state = OfficeState<TrainingScreen>()

    /** The open ask form; null while closed. */
    var form by mutableStateOf<TrainingFormState?>(null)

    /**
     * Loads the screen; also serves as the refusal screen's retry.
     */
    suspend fun load() {
        // Without a carrier no asking message is set; the fetch goes straight to the offline
        // source.
        if (office != null) state.asking = Words.t("office_live_loading", ModuleWords.l("rpos_training_title"))
        // load itself is handed over as the retry for the refusal screen.
        state.load({ it.officeRefusal("TrainingRefused") }, ::load, ::fetch)
    }

    suspend fun refresh() {
        if (!state.busy) load()    // skip while an act is in flight
    }

    /** Live record from the office, or the offline source. */
    private suspend fun fetch(): Fetched<TrainingScreen> {
        val carrier = office
        if (carrier != null) {
            try {
                val record = TrainingService.forSession(session).live(carrier)
                return Fetched(record, true)
            } catch (e: NoOfficeRoutes) {
                // no office routes: fall back to the offline source
            }
        }
        // Built without the live flag, unlike the office branch, so openForm refuses it.
        return Fetched(source(session, files))
    }

    /** Opens the ask form from the record's own form, only on a live record. */
    fun openForm() {
        val record = state.screen ?: return
        val formDefinition = record.form ?: return
        // Only a live record may open the form, because sending always goes to the office; an
        // offline record's form stays closed.
        if (!state.live) return
        form = TrainingFormState(formDefinition)
    }

    /**
     * Sends the open form to the office. A problem is shown on the form; invalid fields are
     * shown on the form; a sent ask closes the form, reports it and reloads. Without a form
     * or an office carrier this does nothing.
     */
    suspend fun send() {
        val open = form ?: return
        val carrier = office ?: return
        // Errors from an earlier attempt are cleared first so they never outlive a resend.
        open.clear()
        // A blank message is dropped, so the form then shows only the title.
        val asked = state.act({ open.errors = FormErrors(it.title, listOfNotNull(it.message.ifBlank { null })) }) {
            TrainingService.forSession(session).ask(carrier, open.typed())
        } ?: return
        when (asked) {
            is TrainingAsked.Invalid -> open.show(asked.errors)
            is TrainingAsked.Sent -> {
                form = null
                state.done(ModuleWords.l("rpos_training_sent"))
                load()
            }
        }
    }

    /**
     * Cancels one entry on the office, then reports it and reloads; a failed cancel leaves
     * the screen as it is.
     */
    suspend fun cancel(id: String) {
        val carrier = office ?: return
        // A null result means the cancel failed, so nothing is reported or reloaded.
        state.act { TrainingService.forSession(session).cancel(carrier, id) } ?: return
        state.done(ModuleWords.l("rpos_training_cancelled"))
        load()
    }
}
