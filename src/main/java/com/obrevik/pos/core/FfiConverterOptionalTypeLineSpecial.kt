/*
 * Converts a nullable LineSpecial to and from bytes, writing the presence tag here and the value
 * through FfiConverterTypeLineSpecial.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeLineSpecial: FfiConverterRustBuffer<LineSpecial?> {
    override fun read(buf: ByteBuffer): LineSpecial? {
        // The tag is read before the value, matching the order in which write puts them.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeLineSpecial.read(buf)
    }

    override fun allocationSize(value: LineSpecial?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // If the inner size is 4, the result is 5.
            return 1UL + FfiConverterTypeLineSpecial.allocationSize(value)
        }
    }

    override fun write(value: LineSpecial?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeLineSpecial.write(value, buf)
        }
    }
}
