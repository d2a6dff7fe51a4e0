package com.obrevik.posv3.ui.cashups

/**
 * Forwards the requested page number to the model's page in one suspending call.
 */
private suspend fun pageCashups(model: CashupsModel, page: Long) {
    model.page(page)
}
