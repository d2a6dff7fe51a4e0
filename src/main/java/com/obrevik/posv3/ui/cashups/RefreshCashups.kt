/*
 * Forwards to the model's suspending refresh call and waits for it to complete.
 */
package com.obrevik.posv3.ui.cashups

suspend fun refreshCashups(model: CashupsModel) {
    model.refresh()
}
