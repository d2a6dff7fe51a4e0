package com.obrevik.pos.core

/**
 * Device copies are full: [usedMb] used of [allowedMb] allowed.
 */
data class DevicesCopiesFull(
    var usedMb: Long,
    var allowedMb: Long,
) {
    /**
     * Empty, yet DevicesCopiesFull.Companion can take extension functions called on the type name.
     */
    companion object
}
