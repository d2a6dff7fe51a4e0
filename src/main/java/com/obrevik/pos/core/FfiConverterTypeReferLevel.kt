/*
 * Converts a ReferLevel to and from a buffer as a string, a PageMessage, a long, a second
 * PageMessage and a boolean, with read, write and allocationSize passing each field to its
 * converter in that fixed order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [ReferLevel] value object.
 */
object FfiConverterTypeReferLevel: FfiConverterRustBuffer<ReferLevel> {
    override fun read(buf: ByteBuffer): ReferLevel {
        // name and needWords share one converter, so only their position tells them apart; a read
        // order that differs from the write order would swap them without any error.
        return ReferLevel(
            FfiConverterString.read(buf),
            FfiConverterTypePageMessage.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypePageMessage.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ReferLevel) = (
            FfiConverterString.allocationSize(value.level)
            + FfiConverterTypePageMessage.allocationSize(value.name)
            + FfiConverterLong.allocationSize(value.need)
            + FfiConverterTypePageMessage.allocationSize(value.needWords)
            + FfiConverterBoolean.allocationSize(value.earned)
    )

    override fun write(value: ReferLevel, buf: ByteBuffer) {
            FfiConverterString.write(value.level, buf)
            FfiConverterTypePageMessage.write(value.name, buf)
            FfiConverterLong.write(value.need, buf)
            FfiConverterTypePageMessage.write(value.needWords, buf)
            FfiConverterBoolean.write(value.earned, buf)
    }
}
