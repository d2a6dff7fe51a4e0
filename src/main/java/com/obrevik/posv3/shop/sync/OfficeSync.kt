package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.OfficeRequest
import com.obrevik.pos.core.PosException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The asking shared by every office-route endpoint: build the request, carry it, read the answer.
 *
 * A caller names only what's asked and how the answer is read; the carrying and the handling of
 * an unanswered or route-less reply are decided here, in one place.
 */
internal object OfficeSync {
    /** The refusal key the server sends when what was asked for isn't there. */
    const val NOT_FOUND = "rpos_sync_error_not_found"

    /**
     * Unanswered requests become ServerUnreachable, and a route-less 404 becomes NoOfficeRoutes;
     * every other exception from read passes through unchanged.
     */
    suspend fun <T> ask(
        carrier: OfficeCarrier,
        build: () -> OfficeRequest,
        read: (status: UShort, body: String) -> T,
    ): T {
        // build runs on the IO dispatcher, so it may block.
        val request = withContext(Dispatchers.IO) { build() }
        val answer = carrier.carry(request)
        // Checked before read, so read only ever sees a real answer.
        if (!answer.answered) throw ServerUnreachable()
        return withContext(Dispatchers.IO) {
            try {
                read(answer.status.asStatus(), answer.body)
            } catch (e: PosException.Forbidden) {
                // A 404 whose key isn't the server's own not-found means the route itself is missing
                if (answer.status == 404 && e.key != NOT_FOUND)
                    // A 404 carrying NOT_FOUND is rethrown as Forbidden below, which retry counts
                    // as worth trying again.
                    throw NoOfficeRoutes(e.key)
                throw e
            }
        }
    }

    /** Whether a failed ask is worth trying again: the server didn't answer, or refused with one
     *  of the keys below. */
    fun retry(e: Throwable): Boolean = when (e) {
        is ServerUnreachable -> true
        is PosException.Forbidden -> e.key in setOf(
            "rpos_sync_error_other",
            NOT_FOUND,
            "rpos_sync_error_replay",
            "rpos_sync_error_clock",
        )
        else -> false
    }
}
