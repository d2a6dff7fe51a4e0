/*
 * Serializes a SettingsSpot into a ByteBuffer and reads it back in a fixed nine-field order:
 * locationId, name, the set flag, state, meta, lat, lng, radius and button. Each field is
 * delegated to the converter for its type, and read, write and allocationSize must keep that same
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSpot : FfiConverterRustBuffer<SettingsSpot> {
    override fun read(buf: ByteBuffer) = SettingsSpot(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterDouble.read(buf),
        FfiConverterDouble.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsSpot) = (
            FfiConverterLong.allocationSize(value.`locationId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterBoolean.allocationSize(value.`set`) +
            FfiConverterString.allocationSize(value.`state`) +
            FfiConverterString.allocationSize(value.`meta`) +
            FfiConverterDouble.allocationSize(value.`lat`) +
            FfiConverterDouble.allocationSize(value.`lng`) +
            FfiConverterLong.allocationSize(value.`radius`) +
            FfiConverterString.allocationSize(value.`button`)
    )

    override fun write(value: SettingsSpot, buf: ByteBuffer) {
        FfiConverterLong.write(value.`locationId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterBoolean.write(value.`set`, buf)
        FfiConverterString.write(value.`state`, buf)
        FfiConverterString.write(value.`meta`, buf)
        // lat and lng are consecutive doubles told apart only by position, so reversing them here
        // or in read would swap the coordinates without any error.
        FfiConverterDouble.write(value.`lat`, buf)
        FfiConverterDouble.write(value.`lng`, buf)
        // radius is written as a Long, unlike the two doubles before it.
        FfiConverterLong.write(value.`radius`, buf)
        FfiConverterString.write(value.`button`, buf)
    }
}
