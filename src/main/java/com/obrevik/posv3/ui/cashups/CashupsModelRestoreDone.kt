/*
 * Passes ids to the service's restore, which answers with the same CashupsDeleted type as delete.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupsDeleted

internal suspend fun restoreDone(cashups: CashupsService, ids: List<Long>): CashupsDeleted =
    cashups.restore(ids)
