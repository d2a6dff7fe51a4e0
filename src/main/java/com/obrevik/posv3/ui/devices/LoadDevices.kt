/*
 * Suspends the caller until the model's load call returns; it adds no other work.
 */
package com.obrevik.posv3.ui.devices

suspend fun loadDevices(model: DevicesModel) {
  model.load()
}
