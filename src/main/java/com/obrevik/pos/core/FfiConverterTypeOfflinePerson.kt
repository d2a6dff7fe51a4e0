/*
 * Moves an OfflinePerson through a byte buffer as three longs and then a boolean, with no tag or
 * length prefix, so read, write and allocationSize must all follow the order personId, signedInAt,
 * expiresAt, usable.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeOfflinePerson: FfiConverterRustBuffer<OfflinePerson> {
    override fun read(buf: ByteBuffer): OfflinePerson {
        // Kotlin evaluates constructor arguments left to right, so each read takes the next field
        // from the buffer's current position.
        return OfflinePerson(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: OfflinePerson) = (
            FfiConverterLong.allocationSize(value.`personId`) +
            FfiConverterLong.allocationSize(value.`signedInAt`) +
            FfiConverterLong.allocationSize(value.`expiresAt`) +
            FfiConverterBoolean.allocationSize(value.`usable`)
    )

    override fun write(value: OfflinePerson, buf: ByteBuffer) {
            FfiConverterLong.write(value.`personId`, buf)
            FfiConverterLong.write(value.`signedInAt`, buf)
            FfiConverterLong.write(value.`expiresAt`, buf)
            FfiConverterBoolean.write(value.`usable`, buf)
    }
}
