/*
 * Pairs a presence byte with FfiConverterTypeChoice so that a nullable Choice can be read from and
 * written to a ByteBuffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeChoice: FfiConverterRustBuffer<Choice?> {
    override fun read(buf: ByteBuffer): Choice? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeChoice.read(buf)
    }

    override fun allocationSize(value: Choice?): ULong {
        // Null needs only the tag, which is 1 byte; otherwise the size is the tag plus whatever
        // FfiConverterTypeChoice reports.
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeChoice.allocationSize(value)
        }
    }

    override fun write(value: Choice?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeChoice.write(value, buf)
        }
    }
}
