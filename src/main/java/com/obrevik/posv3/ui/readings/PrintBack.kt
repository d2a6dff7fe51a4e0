/*
 * Suspends the caller while delegating straight to the model's printBack, adding nothing.
 */
package com.obrevik.posv3.ui.readings

suspend fun printBack(model: ReadingsModel) {
    model.printBack()
}
