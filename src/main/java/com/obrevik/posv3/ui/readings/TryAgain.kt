/*
 * Suspends the caller while delegating straight to the model's tryAgain, adding nothing.
 */
package com.obrevik.posv3.ui.readings

suspend fun tryAgain(model: ReadingsModel) {
    model.tryAgain()
}
