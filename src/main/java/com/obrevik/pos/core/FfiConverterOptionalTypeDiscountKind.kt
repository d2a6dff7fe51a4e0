/*
 * Gives DiscountKind? a byte encoding: one tag byte chosen here, then whatever
 * FfiConverterTypeDiscountKind writes for a present value.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeDiscountKind: FfiConverterRustBuffer<DiscountKind?> {
    override fun read(buf: ByteBuffer): DiscountKind? {
        // An empty buffer makes this get throw BufferUnderflowException, so missing input does not
        // come back as null.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDiscountKind.read(buf)
    }

    override fun allocationSize(value: DiscountKind?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDiscountKind.allocationSize(value)
        }
    }

    override fun write(value: DiscountKind?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // Sets the tag that read checks.
            buf.put(1)
            FfiConverterTypeDiscountKind.write(value, buf)
        }
    }
}
