package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRateListRow

// Opens the rate editor for the given row.
val RatesTabEditRowFromList: suspend (TaxesModel, TaxRateListRow) -> Unit = { model, row ->
    model.edit(row.taxRateId)
}
