/*
 * Calls the model's edit with the taxRateId read from the given list row.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRateListRow

val RatesTabEditRow: suspend (TaxesModel, TaxRateListRow) -> Unit = { model, row -> model.edit(row.taxRateId) }
