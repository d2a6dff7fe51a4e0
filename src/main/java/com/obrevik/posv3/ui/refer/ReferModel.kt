/*
 * Backs the refer screen with Compose state: a GCash name and number form filled from the office's
 * refer page, with field errors and a saved notice. load fetches the page through OfficeState and
 * maps any refusal key to a sheet. saveGcash checks the fields locally, then sends them through
 * state.act and fills the form again from the page the office returns. copy puts a link on the
 * clipboard and bumps a counter the UI can watch.
 */
package com.obrevik.posv3.ui.refer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.FieldError
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.ReferGcashFields
import com.obrevik.pos.core.ReferGcashSaved
import com.obrevik.pos.core.ReferPage
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.ServerUnreachable
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.Fetched
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeRefusal
import com.obrevik.posv3.ui.common.OfficeState
import com.obrevik.posv3.ui.common.officeWebPage
import com.obrevik.posv3.ui.common.serverWords

class ReferModel(
    val session: Session,
    val office: OfficeCarrier? = session.office,
    private val requests: ReferRequests = ReferRequests.Core,
) {
    val state = OfficeState<ReferPage>()
    /**
     * Set once the form has taken the page's values, so a later reload keeps what the user has
     * typed.
     */
    private var filled = false

    var name by mutableStateOf("")
    var number by mutableStateOf("")
    var nameError by mutableStateOf<String?>(null)
    var numberError by mutableStateOf<String?>(null)
    var formError by mutableStateOf<String?>(null)
    var saved by mutableStateOf<String?>(null)
    var copied by mutableIntStateOf(0)

    suspend fun load() {
        if (office != null) state.asking = Words.t("office_live_loading", ModuleWords.l("rpos_refer_title"))
        // The retry lambda calls load again, so retry follows the same steps, including the
        // one-time fill.
        state.load({ refusalOf(it) }, { load() }) { Fetched(fetch(), true) }
        val page = state.screen ?: return
        if (!filled) fill(page)
    }

    private suspend fun fetch(): ReferPage {
        val service = ReferService.forSession(session, requests)
        // With no office carrier, the page request is still made, but the fetch always ends in
        // ServerUnreachable.
        val carrier = office ?: run { service.pageRequest(); throw ServerUnreachable() }
        return try {
            service.page(carrier)
        } catch (none: NoOfficeRoutes) {
            // A server without the routes is reported under OLD_SERVER, which refusalOf turns into
            // an info sheet that links to the web page.
            throw PosException.Forbidden(OLD_SERVER)
        }
    }

    /**
     * Checked in order: OLD_SERVER, then the sync-error prefix with a warning tone, then any key
     * Words knows as a full line, and last a translated key with an info tone.
     */
    private fun refusalOf(key: String): OfficeRefusal = when {
        key == OLD_SERVER -> OfficeRefusal(
            message = Words.t(OLD_SERVER),
            sheetTone = BarTone.Info,
            telemetryName = "ReferRefused",
            editWeb = session.officeWebPage("refer"),
        )
        key.startsWith("rpos_sync_error_") -> OfficeRefusal(
            message = serverWords(key),
            sheetTone = BarTone.Warning,
            telemetryName = "ReferRefused",
        )
        Words.has(key) ->
            OfficeRefusal(message = Words.line(key), telemetryName = "ReferRefused")
        else -> OfficeRefusal(
            message = Words.t(key),
            sheetTone = BarTone.Info,
            telemetryName = "ReferRefused",
        )
    }

    private fun fill(page: ReferPage) {
        name = page.gcashName
        number = page.gcashNumber
        filled = true
    }

    /**
     * Typing clears only that field's error and the saved notice.
     */
    fun typeName(text: String) { name = text; nameError = null; saved = null }
    fun typeNumber(text: String) { number = text; numberError = null; saved = null }

    suspend fun saveGcash() {
        val page = state.screen ?: return
        val carrier = office ?: return
        // Demo pages and a save already in flight are ignored.
        if (page.demo || state.busy) return

        nameError = null; numberError = null; formError = null; saved = null
        val fields = ReferGcashFields(name, number)
        val service = ReferService.forSession(session, requests)

        // Local checks run first, so bad input never reaches the office.
        val errors = service.check(fields)
        if (errors.isNotEmpty()) { show(errors); return }

        val result = state.act(
            { problem ->
                formError = listOf(problem.title, problem.message).filter { it.isNotBlank() }.joinToString(" ")
            },
        ) { service.saveGcash(carrier, fields) } ?: return

        when (result) {
            is ReferGcashSaved.Saved -> {
                state.screen = result.page
                fill(result.page)
                saved = ModuleWords.l("rpos_refer_gcash_saved")
            }
            is ReferGcashSaved.Invalid -> show(result.errors)
        }
    }

    private fun show(errors: List<FieldError>) {
        errors.forEach { error ->
            val line = error.words.ifEmpty { ModuleWords.l(error.key, error.args) }
            when (error.field) {
                "gcash_name" -> nameError = line
                "gcash_number" -> numberError = line
                else -> formError = line
            }
        }
    }

    fun copy(context: Context, link: String) {
        // Without a clipboard service the copy is skipped and the counter stays as it is.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(ModuleWords.l("rpos_refer_your_link"), link))
        copied += 1
    }

    companion object {
        const val OLD_SERVER = "refer_old_server"
    }
}
