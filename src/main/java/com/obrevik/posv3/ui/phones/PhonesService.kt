package com.obrevik.posv3.ui.phones

import com.obrevik.pos.core.PhoneAction
import com.obrevik.pos.core.PhonesScreen
import com.obrevik.pos.core.PhonesSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.OfficeSync
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Access to the phones session for the screens; calls on one service take turns through a queue. */
class PhonesService private constructor(private val phones: PhonesSession) {

    /**
     * Held through whole Back Office round trips, so a screen read waits for them.
     */
    private val queue = Mutex()

    /** Reads the local phones screen off the main thread. */
    suspend fun screen(): PhonesScreen =
        queue.withLock { withContext(Dispatchers.IO) { phones.screen() } }

    /** Asks the Back Office for the current phones list through the given carrier. */
    suspend fun live(office: OfficeCarrier): PhonesScreen = queue.withLock {
        OfficeSync.ask(
            office,
            { phones.listRequest(ShopClock.unixNow()) },
            { status, body -> phones.readList(status, body) },
        )
    }

    /** Sends one action on a phone to the Back Office and returns the screen from its answer. */
    suspend fun act(office: OfficeCarrier, phoneId: Long, action: PhoneAction): PhonesScreen =
        queue.withLock {
            OfficeSync.ask(
                office,
                { phones.actionRequest(phoneId, action, ShopClock.unixNow()) },
                { status, body -> phones.readAction(status, body) },
            )
        }

    companion object {
        /**
         * Keyed weakly by session, so an entry can be dropped once its session is no longer
         * reachable elsewhere.
         */
        private val opened = WeakHashMap<Session, PhonesService>()
        /**
         * Held across the whole open, so two screens asking at once never both open phones; the
         * second waits, then finds the first one's service.
         */
        private val opening = Mutex()

        /** The one service per signed-in session, opened once no matter how many screens ask. */
        suspend fun forSession(session: Session): PhonesService = opening.withLock {
            // WeakHashMap is not thread-safe, so every read and write of it is synchronized.
            synchronized(opened) { opened[session] }?.let { return it }
            val phones = withContext(Dispatchers.IO) { session.keep(session.shop.openPhones()) }
            PhonesService(phones).also { synchronized(opened) { opened[session] = it } }
        }
    }
}
