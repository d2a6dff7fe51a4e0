package com.obrevik.pos.core

/** The new device's code. */
public data class DeviceCode (
    public var `code`: kotlin.String,
    public var `minutes`: kotlin.Long
) {
    /**
     * Left empty so that extension functions can be attached to the type.
     */
    companion object
}
