package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.OfficeRequest

/**
 * Carries one office request to the shop's server and hands back what it answered.
 */
fun interface OfficeCarrier {
    /**
     * OfficeSync.ask treats an answer with a status of 0 or less as ServerUnreachable.
     */
    suspend fun carry(request: OfficeRequest): ServerAnswer
}
