package com.obrevik.posv3.ui.devices

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.DeviceCode
import com.obrevik.pos.core.DevicesScreen
import com.obrevik.pos.core.SyncStatus
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.ui.common.Fetched
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeState
import com.obrevik.posv3.ui.common.officeRefusal

/**
 * `DevicesModel` — behavior for the paired-device fleet,
 * orchestrated through [DevicesService]. [load] fetches the screen
 * from [source] and, for a server-kept screen on a session with an
 * office, the office's live roster; a failed live fetch falls back to
 * the kept screen. There is no self-poll: [refresh] re-fetches on
 * demand.
 *
 * State: [state] ([OfficeState]) carries the loaded screen +
 * loading/error/notice; [sync] is only read after a server-kept load.
 */
class DevicesModel(
    val session: Session,
    office: OfficeCarrier? = session.office,
    private val source: suspend (Session) -> DevicesScreen,
) {
    /** The office used by live actions; `null` when there is none. */
    val office: OfficeCarrier? = office

    /** The shared loading/error/notice machine. */
    val state = OfficeState<DevicesScreen>()

    /** How this device syncs; read after a server-kept load. */
    var sync: SyncStatus? by mutableStateOf<SyncStatus?>(null)
        private set

    /** The minted device code. */
    var code: DeviceCode? by mutableStateOf<DeviceCode?>(null)

    /**
     * Loads the screen through [state], announcing the live fetch when
     * an office is present, then reads the sync status for a
     * server-kept screen.
     */
    suspend fun load() {
        if (office != null) {
            state.asking = Words.t(
                "office_live_loading",
                ModuleWords.l("rpos_devices_title"),
            )
        }
        // The retry action re-runs all of load, so a retry repeats the live-loading notice and the
        // sync read.
        state.load({ officeRefusal(it, "DevicesRefused") }, { load() }) { fetch() }
        // The sync status is only read for a server-kept screen.
        val screen = state.screen
        // sync is never cleared, so a later screen that is not server-kept leaves the previous
        // value in place.
        if (screen != null && screen.serverKept) {
            sync = DevicesService.syncOf(session)
        }
    }

    /** Re-fetches unless a load is already running. */
    suspend fun refresh() {
        // Skipping while busy keeps two fetches from overlapping and racing to write state.screen.
        if (!state.busy) load()
    }

    /**
     * The screen from [source]; when it is server-kept and an office is
     * present, the live roster replaces it, keeping this device's card
     * from the kept screen when the live one has none. Without an
     * office route the kept screen is returned.
     */
    private suspend fun fetch(): Fetched<DevicesScreen> {
        val offline = source(session)
        val carrier = office
        // Only a server-kept screen with an office is replaced by the live roster; any other
        // screen is shown exactly as the source gave it.
        if (!offline.serverKept || carrier == null) return Fetched(offline)
        return try {
            val screen = DevicesService.forSession(session).live(carrier)
            // Carry this device's card over from the kept screen.
            val adopted = if (screen.thisDevice == null) {
                screen.copy(thisDevice = offline.thisDevice)
            } else {
                screen
            }
            Fetched(adopted, true)
        } catch (_: NoOfficeRoutes) {
            Fetched(offline)
        }
    }

    /**
     * Issues a device code through the office and surfaces it as
     * [code], then asks the screen to scroll to the top.
     */
    suspend fun pair() {
        val office = office ?: return
        val minted = state.act {
            DevicesService.forSession(session).code(office)
        } ?: return
        code = minted
        // Scroll the screen back to the top so the code is in view.
        state.toTop += 1
    }

    /**
     * Revokes one paired device and shows the returned screen, keeping
     * this device's card when the answer carries none.
     */
    suspend fun unpair(card: DeviceCard) {
        val office = office ?: return
        val answer = state.act {
            DevicesService.forSession(session).unpair(office, card.id)
        } ?: return
        // Carry this device's card forward from the current screen.
        val carried = if (answer.thisDevice == null) {
            answer.copy(thisDevice = state.screen?.thisDevice)
        } else {
            answer
        }
        // The answer is shown directly, without a second fetch.
        state.screen = carried
        state.done(ModuleWords.l("rpos_devices_revoked"))
    }
}
