/*
 * Converts a DeviceInfo record to and from a byte buffer by delegating each field to its type's
 * converter in this order: address, name, an optional machine, then link.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeDeviceInfo : FfiConverterRustBuffer<DeviceInfo> {
    override fun read(buf: ByteBuffer): DeviceInfo {
        return DeviceInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeBirMachine.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: DeviceInfo) =
        (
            FfiConverterString.allocationSize(value.address) +
                FfiConverterString.allocationSize(value.name) +
                FfiConverterOptionalTypeBirMachine.allocationSize(value.machine) +
                FfiConverterString.allocationSize(value.link)
        )

    override fun write(value: DeviceInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.name, buf)
        // The machine field goes through the optional converter, and link still follows it. read
        // must therefore take machine before link, or link's bytes would be misread.
        FfiConverterOptionalTypeBirMachine.write(value.machine, buf)
        FfiConverterString.write(value.link, buf)
    }
}
