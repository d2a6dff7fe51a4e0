/*
 * Suspends the caller while delegating straight to the model's open, adding nothing.
 */
package com.obrevik.posv3.ui.readings

suspend fun openReadings(model: ReadingsModel) {
    model.open()
}
