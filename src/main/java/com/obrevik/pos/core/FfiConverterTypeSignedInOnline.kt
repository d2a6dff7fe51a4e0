/*
 * Moves SignedInOnline records through a ByteBuffer as ten fields in a fixed order: booleans,
 * Longs, strings and one byte array, each handled by its own converter. The shown code writes no
 * field tags, so position alone identifies each field. read, allocationSize and write must
 * therefore list the fields identically.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSignedInOnline: FfiConverterRustBuffer<SignedInOnline> {
    override fun read(buf: ByteBuffer): SignedInOnline {
        // ok is read first, and every later field is read whatever its value, so a record always
        // carries all ten fields.
        return SignedInOnline(
            ok = FfiConverterBoolean.read(buf),
            personId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
            username = FfiConverterString.read(buf),
            signedInAt = FfiConverterLong.read(buf),
            unlockKey = FfiConverterByteArray.read(buf),
            personToken = FfiConverterString.read(buf),
            tokenExpiresAt = FfiConverterLong.read(buf),
            `error` = FfiConverterString.read(buf),
            message = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SignedInOnline) = (
            FfiConverterBoolean.allocationSize(value.ok) +
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterLong.allocationSize(value.signedInAt) +
            FfiConverterByteArray.allocationSize(value.unlockKey) +
            FfiConverterString.allocationSize(value.personToken) +
            FfiConverterLong.allocationSize(value.tokenExpiresAt) +
            FfiConverterString.allocationSize(value.`error`) +
            FfiConverterString.allocationSize(value.message)
    )

    override fun write(value: SignedInOnline, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.ok, buf)
        FfiConverterLong.write(value.personId, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterLong.write(value.signedInAt, buf)
        // unlockKey is the only byte-array field and goes through FfiConverterByteArray, so its
        // size in allocationSize comes from that converter and not from the string one.
        FfiConverterByteArray.write(value.unlockKey, buf)
        FfiConverterString.write(value.personToken, buf)
        FfiConverterLong.write(value.tokenExpiresAt, buf)
        FfiConverterString.write(value.`error`, buf)
        FfiConverterString.write(value.message, buf)
    }
}
