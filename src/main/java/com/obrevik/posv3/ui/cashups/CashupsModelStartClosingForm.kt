/*
 * Requests a cashup's closing form, always passing null as the service's second argument.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.ClosingForm

internal suspend fun startClosingForm(cashups: CashupsService, cashupId: Long): ClosingForm =
    cashups.closingForm(cashupId, null)
