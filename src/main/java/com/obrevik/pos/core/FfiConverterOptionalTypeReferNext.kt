/*
 * Converts a nullable ReferNext to and from bytes, adding a tag byte around
 * FfiConverterTypeReferNext.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReferNext: FfiConverterRustBuffer<ReferNext?> {
    override fun read(buf: ByteBuffer): ReferNext? {
        // An empty buffer throws on this get, and a 0 tag gives null with nothing more consumed.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReferNext.read(buf)
    }

    override fun allocationSize(value: ReferNext?): ULong {
        if (value == null) {
            // Null takes up only the tag byte.
            return 1UL
        } else {
            return 1UL + FfiConverterTypeReferNext.allocationSize(value)
        }
    }

    override fun write(value: ReferNext?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReferNext.write(value, buf)
        }
    }
}
