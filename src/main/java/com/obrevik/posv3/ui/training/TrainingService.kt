package com.obrevik.posv3.ui.training

import com.obrevik.pos.core.TrainingAsked
import com.obrevik.pos.core.TrainingFields
import com.obrevik.pos.core.TrainingFile
import com.obrevik.pos.core.TrainingScreen
import com.obrevik.pos.core.TrainingSession
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.OfficeSync
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The training screen and its office requests for one [Session].
 *
 * Keyed by [Session] and memoised weakly, so every open for the same
 * session reuses a single [TrainingSession], which goes away together
 * with the session.
 */
class TrainingService private constructor(
    private val training: TrainingSession,
    private val timezone: String,
) {
    // Exclusive: one call at a time; concurrent calls wait their turn.
    private val queue = Mutex()

    /**
     * Builds the training screen from [files], on the IO dispatcher.
     */
    suspend fun screen(files: List<TrainingFile>): TrainingScreen {
        // Shares the lock with the office calls, so building the screen never interleaves with an
        // office exchange on the same training session.
        queue.withLock {
            // The lock stays held across the dispatcher switch. Mutex is not reentrant, so calling
            // another method of this service from inside would deadlock.
            return withContext(Dispatchers.IO) {
                training.screen(files)
            }
        }
    }

    /**
     * Fetches the training list through the carrier ([OfficeSync.ask])
     * and reads the reply against the session's clock.
     */
    suspend fun live(office: OfficeCarrier): TrainingScreen {
        queue.withLock {
            // The request is stamped with ShopClock.unixNow(), but the reply is read against
            // the shop clock in the session's time zone.
            return OfficeSync.ask(
                office,
                { training.listRequest(ShopClock.unixNow()) },
                { us, body -> training.readList(us, body, ShopClock.now(timezone)) },
            )
        }
    }

    /**
     * Submits a question through the carrier and returns the reply.
     */
    suspend fun ask(
        office: OfficeCarrier,
        fields: TrainingFields,
    ): TrainingAsked {
        queue.withLock {
            return OfficeSync.ask(
                office,
                { training.askRequest(fields, ShopClock.unixNow()) },
                { us, body -> training.readAsk(us, body) },
            )
        }
    }

    /**
     * Cancels an asked question, by the id [ask] returned, through the
     * carrier.
     */
    suspend fun cancel(
        office: OfficeCarrier,
        id: String,
    ) {
        queue.withLock {
            // Any result of readCancel is dropped; this returns once the exchange completes.
            OfficeSync.ask(
                office,
                { training.cancelRequest(id, ShopClock.unixNow()) },
                { us, body -> training.readCancel(us, body) },
            )
        }
    }

    companion object {
        /** The training files; empty. */
        val FILES: List<TrainingFile> = emptyList()

        /** One service per session, held weakly. */
        private val opened = WeakHashMap<Session, TrainingService>()

        /** Serializes creation: two concurrent first opens share one
         *  service. */
        private val opening = Mutex()

        /**
         * The lock is held across the IO open, so first opens for different sessions also wait for
         * each other.
         */
        suspend fun forSession(session: Session): TrainingService = opening.withLock {
            // `WeakHashMap` is not safe for cross-thread use, so every
            // access is synchronized.
            synchronized(opened) { opened[session] }?.let { return@withLock it }

            // Opening the training store runs off the main thread.
            val training = withContext(Dispatchers.IO) {
                session.keep(session.shop.openTraining())
            }
            // The service is cached only after the open returns. If openTraining throws, nothing
            // is stored and the next call tries again.
            TrainingService(training, session.info.timezone).also {
                synchronized(opened) { opened[session] = it }
            }
        }
    }
}
