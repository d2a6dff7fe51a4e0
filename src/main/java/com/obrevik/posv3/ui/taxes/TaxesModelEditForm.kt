/*
 * Passes the rate id, null included, to rateForm and returns its form.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRateForm

internal suspend fun editForm(taxes: TaxesService, taxRateId: Long?): TaxRateForm = taxes.rateForm(taxRateId)
