/*
 * Fetches the service's form for one cashup id, returning its CashupFormResult unchanged.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupFormResult

internal suspend fun editAnswer(cashups: CashupsService, cashupId: Long): CashupFormResult =
    cashups.form(cashupId)
