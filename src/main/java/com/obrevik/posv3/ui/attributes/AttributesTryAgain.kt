/*
 * Asks AttributesModel to try again; callable only from a coroutine.
 */
package com.obrevik.posv3.ui.attributes

suspend fun attributesTryAgain(model: AttributesModel) {
    model.tryAgain()
}
