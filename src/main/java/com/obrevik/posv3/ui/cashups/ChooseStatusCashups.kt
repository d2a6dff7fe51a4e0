/*
 * Forwards a chosen status, which may be null, to the model's chooseStatus while suspending.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun chooseStatusCashups(model: CashupsModel, status: String?) {
    model.chooseStatus(status)
}
