/*
 * Builds OfficeRequest values from a ReferSession and a caller-supplied Unix time, one for the
 * refer page and one for saving GCash fields.
 */
package com.obrevik.posv3.ui.refer

import com.obrevik.pos.core.OfficeRequest
import com.obrevik.pos.core.ReferGcashFields
import com.obrevik.pos.core.ReferSession

/** Builds the refer page and GCash requests from the core refer session. */
interface ReferRequests {
    fun page(refer: ReferSession, unixNow: Long): OfficeRequest
    fun gcash(refer: ReferSession, fields: ReferGcashFields, unixNow: Long): OfficeRequest

    /**
     * Default implementation that hands every argument unchanged to the session's own pageRequest
     * and gcashRequest.
     */
    object Core : ReferRequests {
        override fun page(refer: ReferSession, unixNow: Long) =
            refer.pageRequest(unixNow)
        override fun gcash(refer: ReferSession, fields: ReferGcashFields, unixNow: Long) =
            refer.gcashRequest(fields, unixNow)
    }
}
