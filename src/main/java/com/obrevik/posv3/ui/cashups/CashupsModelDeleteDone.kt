/*
 * Passes the given ids to the service's delete and returns its CashupsDeleted result.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupsDeleted

internal suspend fun deleteDone(cashups: CashupsService, ids: List<Long>): CashupsDeleted =
    cashups.delete(ids)
