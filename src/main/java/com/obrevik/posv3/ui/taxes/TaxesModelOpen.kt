/*
 * Suspends on the given service's screen call and returns its result directly.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxesScreen

internal suspend fun fetchScreen(opened: TaxesService): TaxesScreen = opened.screen()
