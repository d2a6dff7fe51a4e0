/*
 * Encodes DevicesScreen by handing each field to its own converter: the device list goes through
 * the DeviceRow sequence converter, then linkMinutes, serverKept, the optional thisDevice id and
 * the optional copiesFull record. read, allocationSize and write all walk the fields in this one
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDevicesScreen: FfiConverterRustBuffer<DevicesScreen> {
    override fun read(buf: ByteBuffer): DevicesScreen {
        // The nested rows and the optional copiesFull are decoded by their own converters, so any
        // change to DeviceRow's layout reaches this screen too.
        return DevicesScreen(
            FfiConverterSequenceTypeDeviceRow.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalTypeDevicesCopiesFull.read(buf),
        )
    }

    override fun allocationSize(value: DevicesScreen) = (
            FfiConverterSequenceTypeDeviceRow.allocationSize(value.devices) +
            FfiConverterLong.allocationSize(value.linkMinutes) +
            FfiConverterBoolean.allocationSize(value.serverKept) +
            FfiConverterOptionalLong.allocationSize(value.thisDevice) +
            FfiConverterOptionalTypeDevicesCopiesFull.allocationSize(value.copiesFull)
    )

    override fun write(value: DevicesScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeDeviceRow.write(value.devices, buf)
        FfiConverterLong.write(value.linkMinutes, buf)
        FfiConverterBoolean.write(value.serverKept, buf)
        FfiConverterOptionalLong.write(value.thisDevice, buf)
        FfiConverterOptionalTypeDevicesCopiesFull.write(value.copiesFull, buf)
    }
}
