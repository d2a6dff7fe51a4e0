/*
 * Converts a SettingsDevice to and from a ByteBuffer as three strings in a fixed order:
 * appVersion, os, then fileSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsDevice: FfiConverterRustBuffer<SettingsDevice> {
    override fun read(buf: ByteBuffer): SettingsDevice {
        // The values go to the constructor by position, so these reads must keep the write order
        // below and the constructor's parameter order.
        return SettingsDevice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsDevice) = (
            FfiConverterString.allocationSize(value.appVersion) +
            FfiConverterString.allocationSize(value.os) +
            FfiConverterString.allocationSize(value.fileSize)
    )

    override fun write(value: SettingsDevice, buf: ByteBuffer) {
            FfiConverterString.write(value.appVersion, buf)
            FfiConverterString.write(value.os, buf)
            FfiConverterString.write(value.fileSize, buf)
    }
}
