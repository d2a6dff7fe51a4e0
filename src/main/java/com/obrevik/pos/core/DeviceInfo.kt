package com.obrevik.pos.core

/**
 * A device as seen by the till: its address, name, the [BirMachine] it is tied
 * to (null when there is none) and its link.
 */
data class DeviceInfo(
    var address: String = "",
    var name: String = "",
    var machine: BirMachine? = null,
    var link: String = "",
) {
    /**
     * Empty, but lets extension functions be declared on DeviceInfo.Companion and called on the
     * type name.
     */
    companion object
}
