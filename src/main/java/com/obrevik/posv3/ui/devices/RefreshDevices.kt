/*
 * Suspends the caller until the model's refresh call returns; it adds no other work.
 */
package com.obrevik.posv3.ui.devices

suspend fun refreshDevices(model: DevicesModel) {
  model.refresh()
}
