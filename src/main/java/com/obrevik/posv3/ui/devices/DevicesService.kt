package com.obrevik.posv3.ui.devices

import com.obrevik.pos.core.DeviceCode
import com.obrevik.pos.core.DevicesScreen
import com.obrevik.pos.core.DevicesSession
import com.obrevik.pos.core.SyncStatus
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.OfficeSync
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Serves the devices pane from the session's [DevicesSession].
 *
 * The office verbs separate the ASK from the ANSWER: the session builds the request, [OfficeSync] runs the carrier round trip, and the session reads the reply. Every shop-side read goes through [queue].
 */
class DevicesService private constructor(
    private val devices: DevicesSession,
    private val timezone: String,
) {
    // One lock serialises every verb's reads of the shop.
    private val queue = Mutex()

    /** The pane's local read, run off the UI thread and behind [queue]. */
    suspend fun screen(): DevicesScreen = queue.withLock { withContext(Dispatchers.IO) {
        // The lock is held for the whole blocking read, so an office verb started meanwhile waits
        // until the screen is built.
        devices.screen(ShopClock.now(timezone))
    } }

    /** The office leg's READ of the wire list. The session makes the ASK; the office client runs the carrier round trip; the session reads the reply. The whole sequence holds [queue]. */
    suspend fun live(office: OfficeCarrier): DevicesScreen = queue.withLock {
        // The request is stamped with ShopClock's unix time, while the reply is read against
        // the shop clock in the session's time zone.
        OfficeSync.ask(office, { devices.listRequest(ShopClock.unixNow()) })
            { us, body -> devices.readList(us, body, ShopClock.now(timezone)) }
    }

    /** The office leg's pairing code, the whole ask-and-read sequence in [queue]. */
    suspend fun code(office: OfficeCarrier): DeviceCode = queue.withLock {
        OfficeSync.ask(office, { devices.codeRequest(ShopClock.unixNow()) })
            { us, body -> devices.readCode(us, body) }
    }

    /** Unpair a device by id through the office, returning the screen read from the office's answer. */
    suspend fun unpair(office: OfficeCarrier, deviceId: Long): DevicesScreen = queue.withLock {
        OfficeSync.ask(office, { devices.unpairRequest(deviceId, ShopClock.unixNow()) })
            { us, body -> devices.readUnpair(us, body, ShopClock.now(timezone)) }
    }

    companion object {
        // One service per session, held weakly so the same session reuses one handle.
        private val opened = WeakHashMap<Session, DevicesService>()
        private val opening = Mutex()

        /**
         * The devices service for a session — the [DevicesSession] opened off the shop once per session and kept BY it.
         *
         * The open runs OFF the UI thread (Dispatchers.IO) behind [opening], so concurrent calls share one handle instead of each opening their own before the cache fills.
         */
        suspend fun forSession(session: Session): DevicesService = opening.withLock {
            // Checked again inside [opening], so a caller that waited on the lock finds the handle
            // the first caller stored and returns it without opening a second one.
            synchronized(opened) { opened[session] }?.let { return it }
            val devices = withContext(Dispatchers.IO) {
                // The opened [DevicesSession] is handed to the session to keep, and the service
                // holds the returned value.
                session.keep(session.shop.openDevices())
            }
            return DevicesService(devices, session.info.timezone).also {
                // The map is also guarded by its own monitor, since WeakHashMap is not thread-safe
                // on its own.
                synchronized(opened) { opened[session] = it }
            }
        }

        /** The shop's sync status, read off the UI thread; null when it cannot be read. */
        suspend fun syncOf(session: Session): SyncStatus? = withContext(Dispatchers.IO) {
            try {
                session.shop.syncStatus(ShopClock.unixNow())
            } catch (e: Exception) {
                // Any Exception from the read is reported as null rather than thrown.
                null
            }
        }
    }
}
