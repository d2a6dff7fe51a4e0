package com.obrevik.posv3.ui.cashups

/**
 * Hands a range key string to the model's range as one suspending call.
 */
private suspend fun rangeCashups(model: CashupsModel, key: String) {
    model.range(key)
}
