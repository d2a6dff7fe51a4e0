/*
 * Serializes a Recovery as a boolean, a long and two optional strings, in that order, by passing
 * each field to its converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [Recovery] value object.
 */
object FfiConverterTypeRecovery: FfiConverterRustBuffer<Recovery> {
    override fun read(buf: ByteBuffer): Recovery {
        return Recovery(
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The size is the sum of each field's own size, counted in the same order write emits them, so
     * the two must change together if a field is added or moved.
     */
    override fun allocationSize(value: Recovery) = (
            FfiConverterBoolean.allocationSize(value.restored)
            + FfiConverterLong.allocationSize(value.lines)
            + FfiConverterOptionalString.allocationSize(value.savedAt)
            + FfiConverterOptionalString.allocationSize(value.problem)
    )

    override fun write(value: Recovery, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.restored, buf)
            FfiConverterLong.write(value.lines, buf)
            FfiConverterOptionalString.write(value.savedAt, buf)
            FfiConverterOptionalString.write(value.problem, buf)
    }
}
