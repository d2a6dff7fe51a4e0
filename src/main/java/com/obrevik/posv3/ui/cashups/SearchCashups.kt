package com.obrevik.posv3.ui.cashups

/**
 * Passes the query text unchanged to the model's search, suspending until it returns.
 */
private suspend fun searchCashups(model: CashupsModel, query: String) {
    model.search(query)
}
