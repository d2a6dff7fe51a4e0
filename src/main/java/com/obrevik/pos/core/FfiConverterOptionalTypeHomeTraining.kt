/*
 * Handles nullable HomeTraining in byte buffers, writing or testing one tag byte and leaving the
 * value to FfiConverterTypeHomeTraining.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeHomeTraining: FfiConverterRustBuffer<HomeTraining?> {
    override fun read(buf: ByteBuffer): HomeTraining? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeHomeTraining.read(buf)
    }

    override fun allocationSize(value: HomeTraining?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeHomeTraining.allocationSize(value)
        }
    }

    override fun write(value: HomeTraining?, buf: ByteBuffer) {
        if (value == null) {
            // Null writes exactly one byte and no value, and read returns right after that tag.
            buf.put(0)
        } else {
            buf.put(1)
            // The value follows the tag directly, with no length or padding between them.
            FfiConverterTypeHomeTraining.write(value, buf)
        }
    }
}
