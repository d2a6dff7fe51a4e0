/*
 * Suspends the caller while handing straight off to the model's backToOpen.
 */
package com.obrevik.posv3.ui.readings

suspend fun backToOpen(model: ReadingsModel) {
    model.backToOpen()
}
