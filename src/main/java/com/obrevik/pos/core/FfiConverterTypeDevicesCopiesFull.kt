/*
 * Encodes DevicesCopiesFull as two Longs, usedMb then allowedMb, and decodes them in that order;
 * allocationSize adds the two Long sizes so the buffer fits what write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDevicesCopiesFull: FfiConverterRustBuffer<DevicesCopiesFull> {
    override fun read(buf: ByteBuffer): DevicesCopiesFull {
        return DevicesCopiesFull(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: DevicesCopiesFull) = (
            FfiConverterLong.allocationSize(value.usedMb) +
            FfiConverterLong.allocationSize(value.allowedMb)
    )

    override fun write(value: DevicesCopiesFull, buf: ByteBuffer) {
        FfiConverterLong.write(value.usedMb, buf)
        FfiConverterLong.write(value.allowedMb, buf)
    }
}
