/*
 * Suspends on the service's today call and hands back its CashupsToday unchanged.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupsToday

internal suspend fun loadToday(cashups: CashupsService): CashupsToday =
    cashups.today()
