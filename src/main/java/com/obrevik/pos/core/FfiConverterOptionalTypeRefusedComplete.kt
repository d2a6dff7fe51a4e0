/*
 * Reads and writes RefusedComplete? by handling a leading tag byte here and the value itself
 * through FfiConverterTypeRefusedComplete.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeRefusedComplete: FfiConverterRustBuffer<RefusedComplete?> {
    override fun read(buf: ByteBuffer): RefusedComplete? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRefusedComplete.read(buf)
    }

    override fun allocationSize(value: RefusedComplete?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // If the inner encoding is 3 bytes, this returns 4, which is exactly what write puts
            // for a present value.
            return 1UL + FfiConverterTypeRefusedComplete.allocationSize(value)
        }
    }

    override fun write(value: RefusedComplete?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // Marks presence so that read takes the non-null path.
            buf.put(1)
            FfiConverterTypeRefusedComplete.write(value, buf)
        }
    }
}
