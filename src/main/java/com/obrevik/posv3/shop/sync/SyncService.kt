package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.Shop
import com.obrevik.posv3.shop.ShopClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The sync heartbeat AND the status the shop screens read.
 *
 * Every sync goes through this one object, under one lock, so two can never run at once and the
 * published status agrees with what was actually done. [kick] asks for a round now (returns
 * instantly, the round runs on the background loop), [round] runs one and shows exactly what
 * happened (suspends — only for callers that must wait).
 */
class SyncService(
    private val shop: Shop,
    private val client: SyncClient,
    private val unixNow: () -> Long = { ShopClock.unixNow() },
) {
    private val oneRound = Mutex()
    // Conflated, so at most one kick is held and trySend never suspends; a kick sent during a
    // round ends the sleep that follows it.
    private val kicks = Channel<Unit>(Channel.CONFLATED)

    private val rounds = MutableStateFlow<SyncRound?>(null)

    // Whether the latest round's push reached the service but was refused; such a round is not
    // cut short by unsent rows, since those rows are what was refused.
    @Volatile
    private var refused = false

    /** The most recent round this session — null until one has run. */
    val last: StateFlow<SyncRound?> = rounds.asStateFlow()

    /** Ask for a round now. Never blocks — the round runs on the background loop. Many kicks in one
     *  instant collapse into one round, which is why this is safe to call from every screen. */
    fun kick() {
        kicks.trySend(Unit)
    }

    /** Publish a round a caller ran itself through [last]. */
    fun show(round: SyncRound) {
        rounds.value = round
    }

    /** The heartbeat: runs rounds until cancelled. */
    suspend fun run() {
        var backoff = OFFLINE_MS
        while (true) {
            val done = try {
                round()
            } catch (c: CancellationException) {
                // Cancellation must leave the loop rather than be counted as a failed round, or
                // cancelling the heartbeat would only start the next wait.
                throw c
            } catch (_: Throwable) {
                // Should not happen — a round folds its own problems into the record. Counted the
                // same as one that did not reach, so a bug here can never spin.
                null
            }
            val reached = done?.let { it.reached } ?: false
            // A round that reached sleeps the idle interval and resets the backoff; one that did
            // not waits the current backoff, which doubles toward the ceiling for next time.
            val wait: Long
            if (reached) {
                wait = IDLE_MS
                backoff = OFFLINE_MS
            } else {
                wait = backoff
                // Successive waits without reaching are 15 s, 30 s, 60 s, then 120 s on every
                // later try.
                backoff = minOf(backoff shl 1, OFFLINE_MAX_MS)
            }
            // ...then sleep, cut short by a kick or by rows waiting to be sent.
            var slept = 0L
            while (slept < wait) {
                // Chunked so rows that became unsent during this wait are noticed at most one
                // chunk late, even without a kick.
                val chunk = minOf(LOOK_MS, wait - slept)
                // A timeout gives null; a received kick is consumed here, so it cuts only this one
                // wait.
                val kicked = withTimeoutOrNull(chunk) { kicks.receive() } != null
                if (kicked) break
                slept += chunk
                // Only worth looking once the round reached and its push was not refused: while
                // the wire is dark the same send is retried at the climbing backoff anyway.
                if (reached && !refused && hasUnsent()) break
            }
        }
    }

    /** Whether the shop holds rows that have not been sent yet. */
    private suspend fun hasUnsent(): Boolean =
        try {
            withContext(Dispatchers.IO) { shop.syncStatus(unixNow()).unsent > 0L }
        } catch (c: CancellationException) {
            // Cancellation passes through here too, so it is not read as nothing to send.
            throw c
        } catch (_: Throwable) {
            // A status that cannot be read counts as nothing to send.
            false
        }

    /** Run one round under the lock: push until nothing is left, then pull while there is more.
     *  Everything comes back folded into a [SyncRound], which is also published on [last]. */
    suspend fun round(): SyncRound =
        oneRound.withLock {
            // Set before any pass, under the lock, so every request in this round carries the same
            // person header.
            client.person = withContext(Dispatchers.IO) { shop.syncPersonHeader(unixNow()) }
            var problem: String? = null
            var reached = true
            refused = false
            var pushed = 0
            var pulled = 0

            // Passes are capped at 1,000 per direction; the next round continues.
            var converge = 0
            while (converge < 1_000) {
                // A null pass ends pushing without marking the service unreachable.
                val p = client.push(shop) ?: break
                if (p.accepted) {
                    // Counts accepted passes, not rows.
                    pushed += 1
                    if (p.left == 0L) break
                    converge += 1
                    problem = null // a pass that reaches is progress
                } else {
                    // A positive status counts as reached but refused, and its error is kept; any
                    // other status counts as unreachable with no problem text.
                    reached = p.status.toInt() > 0
                    refused = reached
                    problem = if (reached) said(p.error, p.message) else null
                    break
                }
            }
            // Pull only while the service is still reachable.
            if (reached) {
                converge = 0
                while (converge < 1_000) {
                    val p = client.pull(shop)
                    if (p.accepted) {
                        pulled += p.applied.toInt()
                        if (!p.more) break
                        converge += 1
                    } else {
                        reached = p.status.toInt() > 0
                        // A push problem already recorded wins over the pull's.
                        if (problem == null && reached) problem = said(p.error, p.message)
                        break
                    }
                }
            }

            // One timestamp serves both the status query and the record.
            val now = unixNow()
            val pending = withContext(Dispatchers.IO) { shop.syncStatus(now) }

            // Published while still holding the lock, so rounds appear on last in the order they
            // ran.
            SyncRound(pushed, pulled, reached, problem, pending, now).also { rounds.value = it }
        }

    companion object {
        /** The first wait after a round that did not reach; the backoff doubles from here. */
        const val OFFLINE_MS: Long = 15_000

        /** The ceiling of that backoff. */
        const val OFFLINE_MAX_MS: Long = 120_000

        /** The wait after a round that reached. */
        const val IDLE_MS: Long = 90_000

        /** The longest single sleep chunk, so unsent rows are noticed while waiting. */
        const val LOOK_MS: Long = 3_000

        /** Joins a failure code with its message, when there is one. */
        private fun said(
            code: String,
            message: String,
        ): String = if (message.isNotEmpty()) "$code: $message" else code
    }
}
