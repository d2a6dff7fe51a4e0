/*
 * Calls the same model load as loadPhones, so the two behave identically.
 */
package com.obrevik.posv3.ui.phones

suspend fun reloadPhones(model: PhonesModel) {
    model.load()
}
