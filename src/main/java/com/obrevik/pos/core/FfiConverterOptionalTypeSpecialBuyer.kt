/*
 * Converts a nullable SpecialBuyer to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSpecialBuyer. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSpecialBuyer: FfiConverterRustBuffer<SpecialBuyer?> {
    override fun read(buf: ByteBuffer): SpecialBuyer? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSpecialBuyer.read(buf)
    }

    override fun allocationSize(value: SpecialBuyer?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 28-byte value needs 29 bytes.
            return 1UL + FfiConverterTypeSpecialBuyer.allocationSize(value)
        }
    }

    override fun write(value: SpecialBuyer?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSpecialBuyer.write(value, buf)
        }
    }
}
