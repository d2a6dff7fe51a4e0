/*
 * Encodes a ReferNext as two strings followed by three longs, and read, write and allocationSize
 * each pass the fields to their converters in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [ReferNext] value object.
 */
object FfiConverterTypeReferNext: FfiConverterRustBuffer<ReferNext> {
    override fun read(buf: ByteBuffer): ReferNext {
        // need, toGo and percent are all longs read positionally into the constructor, so its
        // parameter order must match the order write emits them, or the values would land in the
        // wrong fields unnoticed.
        return ReferNext(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ReferNext) = (
            FfiConverterString.allocationSize(value.level)
            + FfiConverterString.allocationSize(value.nameKey)
            + FfiConverterLong.allocationSize(value.need)
            + FfiConverterLong.allocationSize(value.toGo)
            + FfiConverterLong.allocationSize(value.percent)
    )

    override fun write(value: ReferNext, buf: ByteBuffer) {
            FfiConverterString.write(value.level, buf)
            FfiConverterString.write(value.nameKey, buf)
            FfiConverterLong.write(value.need, buf)
            FfiConverterLong.write(value.toGo, buf)
            FfiConverterLong.write(value.percent, buf)
    }
}
