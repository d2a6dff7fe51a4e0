/*
 * Passes a Device across the boundary as a long handle. lower clones the Device's handle, lift
 * wraps a handle in a new Device, and read and write move that long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDevice:
    FfiConverter<Device, Long> {
    override fun lower(value: Device): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Device {
        return Device(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Device {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Device) = 8UL

    override fun write(value: Device, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
