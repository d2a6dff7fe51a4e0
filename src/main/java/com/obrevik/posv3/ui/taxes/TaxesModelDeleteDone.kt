/*
 * Suspends on TaxesService.deleteRates with the given ids and returns its result unchanged.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRatesDeleted

internal suspend fun deleteDone(taxes: TaxesService, ids: List<Long>): TaxRatesDeleted = taxes.deleteRates(ids)
