/*
 * Converts a nullable SpecialSale to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSpecialSale. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSpecialSale: FfiConverterRustBuffer<SpecialSale?> {
    override fun read(buf: ByteBuffer): SpecialSale? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSpecialSale.read(buf)
    }

    override fun allocationSize(value: SpecialSale?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 26-byte value needs 27 bytes.
            return 1UL + FfiConverterTypeSpecialSale.allocationSize(value)
        }
    }

    override fun write(value: SpecialSale?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSpecialSale.write(value, buf)
        }
    }
}
