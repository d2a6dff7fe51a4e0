package com.obrevik.pos.core

/**
 * State shown by the devices screen.
 */
data class DevicesScreen(
    var devices: List<DeviceRow>,
    var linkMinutes: Long,
    var serverKept: Boolean,
    var thisDevice: Long?,
    var copiesFull: DevicesCopiesFull? = null
)
