package com.obrevik.posv3.ui.cashups

/**
 * Passes the size through unchanged to the model's pageSize, suspending until it returns.
 */
private suspend fun pageSizeCashups(model: CashupsModel, size: Long) {
    model.pageSize(size)
}
