/*
 * Hands the chosen card to the model's unpair call and suspends until that call returns.
 */
package com.obrevik.posv3.ui.devices

suspend fun unpairDevice(model: DevicesModel, card: DeviceCard) {
  model.unpair(card)
}
