/*
 * Forwards the caller's CashupsQuery to the service's list call and returns the resulting
 * CashupsList.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupsList
import com.obrevik.pos.core.CashupsQuery

internal suspend fun loadFound(cashups: CashupsService, asked: CashupsQuery): CashupsList =
    cashups.list(asked)
