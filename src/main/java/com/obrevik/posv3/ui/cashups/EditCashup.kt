package com.obrevik.posv3.ui.cashups

/**
 * Suspends while passing a cashup id straight to the model's edit.
 */
private suspend fun editCashup(model: CashupsModel, id: Long) {
    model.edit(id)
}
