/*
 * Forwards the id, null included, and the typed fields to saveRate, returning its result.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRateFields
import com.obrevik.pos.core.TaxRateSaved

internal suspend fun saveRateDone(taxes: TaxesService, id: Long?, typed: TaxRateFields): TaxRateSaved = taxes.saveRate(id, typed)
