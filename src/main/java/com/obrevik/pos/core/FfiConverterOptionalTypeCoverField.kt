/*
 * Handles the optional form of CoverField in byte buffers by adding a one-byte tag around
 * FfiConverterTypeCoverField.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeCoverField: FfiConverterRustBuffer<CoverField?> {
    override fun read(buf: ByteBuffer): CoverField? {
        // The tag is consumed even when it is 0, so the position ends just past it and the next
        // field starts there.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCoverField.read(buf)
    }

    override fun allocationSize(value: CoverField?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeCoverField.allocationSize(value)
        }
    }

    override fun write(value: CoverField?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCoverField.write(value, buf)
        }
    }
}
