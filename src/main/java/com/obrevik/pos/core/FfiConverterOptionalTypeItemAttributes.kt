/*
 * Reads and writes optional ItemAttributes, adding one tag byte in front of the encoding produced
 * by FfiConverterTypeItemAttributes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeItemAttributes: FfiConverterRustBuffer<ItemAttributes?> {
    override fun read(buf: ByteBuffer): ItemAttributes? {
        // Because the comparison is only with 0, a tag such as 7 still leads to an ItemAttributes
        // read rather than null.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeItemAttributes.read(buf)
    }

    override fun allocationSize(value: ItemAttributes?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeItemAttributes.allocationSize(value)
        }
    }

    override fun write(value: ItemAttributes?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag goes before the value, as read expects.
            buf.put(1)
            FfiConverterTypeItemAttributes.write(value, buf)
        }
    }
}
