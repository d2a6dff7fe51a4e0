package com.obrevik.posv3.shop

import android.os.Build
import com.obrevik.pos.core.Device
import com.obrevik.pos.core.DeviceInfo
import com.obrevik.pos.core.MenuModule
import com.obrevik.pos.core.Shop
import com.obrevik.pos.core.ShopInfo
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.SyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * The scope of one shop: the open device, the open shop and the person at
 * the counter. Closing it releases everything it kept.
 */
class Session(
    val device: OpenDevice,
    val shop: Shop,
    val person: SignInPerson,
    val info: ShopInfo,
    val menu: List<MenuModule>,
) {
    /** The current time in the shop's timezone. */
    fun now(): String = ShopClock.now(info.timezone)

    @Volatile var sync: SyncService? = null
    @Volatile var office: OfficeCarrier? = null

    init { remember(this) }

    private val kept = mutableListOf<AutoCloseable>()

    fun <T : AutoCloseable> keep(opened: T): T {
        synchronized(kept) { kept.add(opened) }
        return opened
    }

    fun close() {
        // Forget first, so signedInAt stops returning a session that is closing.
        forget(this)
        synchronized(kept) {
            // Last acquired, first released.
            for (closeable in kept.asReversed()) {
                // A failing close is swallowed so the rest are still released.
                try { closeable.close() } catch (_: Throwable) {}
            }
            kept.clear()
        }
        // The shop goes last, after everything kept on it.
        try { shop.close() } catch (_: Throwable) {}
    }

    companion object {
        /** Every live session. */
        private val open = mutableListOf<java.lang.ref.WeakReference<Session>>()

        private fun remember(session: Session) {
            synchronized(open) {
                // Dead entries are pruned on each add, so the list does not grow.
                open.removeAll { it.get() == null }
                // Weak, so a session never closed can still be collected.
                open.add(java.lang.ref.WeakReference(session))
            }
        }

        private fun forget(session: Session): Boolean = synchronized(open) {
            // Removes the session too, not only the dead entries beside it.
            open.removeAll { it.get() == null || it.get() == session }
        }

        /**
         * The signed-in session whose server link the url falls under, newest
         * first, together with the rest of the url after that link.
         */
        fun signedInAt(url: String): Pair<Session, String>? {
            // Copied under the lock; the search runs outside it.
            val sessions = synchronized(open) {
                open.mapNotNull { it.get() }
            }.asReversed() // newest first
            for (s in sessions) {
                // A link "h/pos/" gives base "h/pos": url "h/pos/orders" yields "orders", while
                // "h/posx" matches nothing.
                val base = s.device.server?.link.orEmpty().trimEnd('/')
                // A session without a server link never matches.
                if (base.isEmpty()) continue
                when {
                    // The base itself, with or without a trailing slash, yields an empty rest.
                    url == base || url == "$base/" ->
                        return s to ""
                    url.startsWith("$base/") ->
                        return s to url.removePrefix("$base/")
                }
            }
            return null
        }

        /**
         * The device record for this app and the phone it runs on.
         */
        fun thisDevice(link: String = ""): DeviceInfo =
            DeviceInfo("", "Tillpoint POS for Android 1.0.0 (${deviceName()})", null, link)

        fun deviceName(): String =
            "${Build.MANUFACTURER} ${Build.MODEL}".trim()

        /**
         * Opens the device file.
         */
        suspend fun open(file: String, server: ShopServer? = null, free: Boolean = false): OpenDevice =
            withContext(Dispatchers.IO) { OpenDevice(file, Device.open(file), server, free) }

        /** Unlocks the device for the person and opens a session on it. */
        suspend fun unlock(device: OpenDevice, person: SignInPerson, password: String): Session =
            withContext(Dispatchers.IO) {
                // A failed unlock throws before a session exists, so nothing is closed here.
                val shop = device.device.unlock(person.id, password, ShopClock.unixNow())
                of(device, shop, person)
            }

        suspend fun of(device: OpenDevice, shop: Shop, person: SignInPerson): Session =
            withContext(Dispatchers.IO) {
                try {
                    // Empty link when the device has no server; the BIR machine it is tied to stays.
                    shop.setDevice(thisDevice(device.server?.link.orEmpty()).copy(machine = shop.device().machine))
                    val session = Session(device, shop, person, shop.info(), shop.menu("home"))
                    // Sync only when the shop is paired with its server.
                    val server = device.server
                    if (server != null) {
                        // A failing sync check leaves the session open without sync.
                        try {
                            if (shop.syncStatus(ShopClock.unixNow()).paired) {
                                val link = server.client()
                                // Sync and office share one client.
                                session.sync = SyncService(shop, link)
                                session.office = link
                            }
                        } catch (_: Exception) {}
                    }
                    session
                } catch (t: Throwable) {
                    // Any failure closes the shop before rethrowing, so it is not left open.
                    shop.close()
                    throw t
                }
            }
    }
}
