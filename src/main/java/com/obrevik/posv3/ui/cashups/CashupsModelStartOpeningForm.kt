/*
 * Suspends on the service's argument-free openingForm call, returning its OpeningForm as-is.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.OpeningForm

internal suspend fun startOpeningForm(cashups: CashupsService): OpeningForm =
    cashups.openingForm()
