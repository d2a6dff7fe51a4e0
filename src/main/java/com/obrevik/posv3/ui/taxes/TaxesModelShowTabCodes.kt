/*
 * Suspends on TaxesService.codes and returns the tab it yields unchanged.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxCodesTab

internal suspend fun showTabCodes(taxes: TaxesService): TaxCodesTab = taxes.codes()
