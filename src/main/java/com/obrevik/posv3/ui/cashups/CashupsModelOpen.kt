/*
 * Loads the screen model by suspending on the service's screen call, without transformation.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupsScreen

internal suspend fun open(cashups: CashupsService): CashupsScreen =
    cashups.screen()
