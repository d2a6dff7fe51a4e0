package com.obrevik.posv3.ui.cashups

/**
 * Passes the whole filter set unchanged to the model in one suspending call.
 */
private suspend fun filterCashups(model: CashupsModel, filters: Set<String>) {
    model.filters(filters)
}
