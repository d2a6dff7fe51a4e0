/*
 * Reads and writes a nullable DevicesCopiesFull, adding one tag byte in front and otherwise
 * passing the value straight to FfiConverterTypeDevicesCopiesFull.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeDevicesCopiesFull: FfiConverterRustBuffer<DevicesCopiesFull?> {
    override fun read(buf: ByteBuffer): DevicesCopiesFull? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDevicesCopiesFull.read(buf)
    }

    override fun allocationSize(value: DevicesCopiesFull?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The size is exactly one more than the inner converter's, so 20 inner bytes give 21.
            return 1UL + FfiConverterTypeDevicesCopiesFull.allocationSize(value)
        }
    }

    override fun write(value: DevicesCopiesFull?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // Marks the value as present before its bytes follow.
            buf.put(1)
            FfiConverterTypeDevicesCopiesFull.write(value, buf)
        }
    }
}
