/*
 * Loads the phone list by handing the call to the model's load.
 */
package com.obrevik.posv3.ui.phones

suspend fun loadPhones(model: PhonesModel) {
    model.load()
}
