/*
 * Forwards the id list to the model's suspending delete call and waits for it.
 */
package com.obrevik.posv3.ui.cashups

suspend fun deleteCashups(model: CashupsModel, ids: List<Long>) {
    model.delete(ids)
}
