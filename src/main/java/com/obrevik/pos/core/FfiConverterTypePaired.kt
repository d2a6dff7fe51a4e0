/*
 * Serializes a Paired value as seven untagged fields: the ok flag, deviceId, idBase, shopName,
 * serverTime, error and message. Three longs and three strings share types, so field order alone
 * keeps them apart, and read, allocationSize and write must list them identically.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePaired: FfiConverterRustBuffer<Paired> {
    override fun read(buf: ByteBuffer): Paired {
        // The arguments follow the constructor's parameter order: boolean, long, long, string,
        // long, string, string.
        return Paired(
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Paired) = (
            FfiConverterBoolean.allocationSize(value.`ok`) +
            FfiConverterLong.allocationSize(value.`deviceId`) +
            FfiConverterLong.allocationSize(value.`idBase`) +
            FfiConverterString.allocationSize(value.`shopName`) +
            FfiConverterLong.allocationSize(value.`serverTime`) +
            FfiConverterString.allocationSize(value.`error`) +
            FfiConverterString.allocationSize(value.`message`)
    )

    override fun write(value: Paired, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`ok`, buf)
            FfiConverterLong.write(value.`deviceId`, buf)
            FfiConverterLong.write(value.`idBase`, buf)
            FfiConverterString.write(value.`shopName`, buf)
            FfiConverterLong.write(value.`serverTime`, buf)
            // error and message are plain strings, not optional, so both are written whatever ok
            // holds.
            FfiConverterString.write(value.`error`, buf)
            FfiConverterString.write(value.`message`, buf)
    }
}
