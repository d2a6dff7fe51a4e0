/*
 * Has the same body as loadDevices: it suspends until the model's load call returns.
 */
package com.obrevik.posv3.ui.devices

suspend fun loadDevicesAgain(model: DevicesModel) {
  model.load()
}
