/*
 * Converts a DeviceCode record to and from a byte buffer as the code string followed by the
 * minutes long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeDeviceCode : FfiConverterRustBuffer<DeviceCode> {
    override fun read(buf: ByteBuffer): DeviceCode {
        return DeviceCode(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Adds up the encoded sizes of both fields, so the total grows with the length of the code
     * string.
     */
    override fun allocationSize(value: DeviceCode) =
        (
            FfiConverterString.allocationSize(value.code) +
                FfiConverterLong.allocationSize(value.minutes)
        )

    override fun write(value: DeviceCode, buf: ByteBuffer) {
        FfiConverterString.write(value.code, buf)
        FfiConverterLong.write(value.minutes, buf)
    }
}
