/*
 * Forwards to the model's suspending open call and waits for it to finish.
 */
package com.obrevik.posv3.ui.cashups

suspend fun openCashups(model: CashupsModel) {
    model.open()
}
