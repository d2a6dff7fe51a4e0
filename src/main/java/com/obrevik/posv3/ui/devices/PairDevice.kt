/*
 * Suspends the caller until the model's pair call returns; it adds no other work.
 */
package com.obrevik.posv3.ui.devices

suspend fun pairDevice(model: DevicesModel) {
  model.pair()
}
