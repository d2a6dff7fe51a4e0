/*
 * Submits typed closing fields for cashup id through the service's closeShift, returning its
 * CloseShiftResult unchanged.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CloseShiftResult
import com.obrevik.pos.core.ClosingFields

internal suspend fun verifyClosingDone(
    cashups: CashupsService,
    id: Long,
    typed: ClosingFields,
): CloseShiftResult = cashups.closeShift(id, typed)
