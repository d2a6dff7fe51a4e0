/*
 * Hands the call to the model's refresh, a separate path from load and reload.
 */
package com.obrevik.posv3.ui.phones

suspend fun refreshPhones(model: PhonesModel) {
    model.refresh()
}
