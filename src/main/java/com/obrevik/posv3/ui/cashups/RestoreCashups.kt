/*
 * Forwards the id list to the model's suspending restore call and waits for it.
 */
package com.obrevik.posv3.ui.cashups

suspend fun restoreCashups(model: CashupsModel, ids: List<Long>) {
    model.restore(ids)
}
