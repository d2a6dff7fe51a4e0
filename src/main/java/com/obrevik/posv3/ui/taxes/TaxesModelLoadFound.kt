/*
 * Suspends on TaxesService.list with the given query and returns its list directly.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRatesList
import com.obrevik.pos.core.TaxRatesQuery

internal suspend fun loadFound(taxes: TaxesService, asked: TaxRatesQuery): TaxRatesList = taxes.list(asked)
