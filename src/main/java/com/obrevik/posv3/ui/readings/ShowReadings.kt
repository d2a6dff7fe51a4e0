/*
 * Suspends the caller while delegating straight to the model's show, adding nothing.
 */
package com.obrevik.posv3.ui.readings

suspend fun showReadings(model: ReadingsModel) {
    model.show()
}
