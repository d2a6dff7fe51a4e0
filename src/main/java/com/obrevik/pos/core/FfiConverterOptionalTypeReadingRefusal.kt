/*
 * Serializes an optional ReadingRefusal by emitting a presence byte and, when present, the bytes
 * of FfiConverterTypeReadingRefusal; read reverses this.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReadingRefusal: FfiConverterRustBuffer<ReadingRefusal?> {
    override fun read(buf: ByteBuffer): ReadingRefusal? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReadingRefusal.read(buf)
    }

    override fun allocationSize(value: ReadingRefusal?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // Adds the single tag byte to the inner size to match write, so 5 becomes 6.
            return 1UL + FfiConverterTypeReadingRefusal.allocationSize(value)
        }
    }

    override fun write(value: ReadingRefusal?, buf: ByteBuffer) {
        if (value == null) {
            // A null value is just this tag.
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReadingRefusal.write(value, buf)
        }
    }
}
