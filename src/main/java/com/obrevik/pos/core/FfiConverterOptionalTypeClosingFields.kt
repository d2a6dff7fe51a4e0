/*
 * Moves a nullable ClosingFields through a ByteBuffer: write puts a tag and then the value, and
 * read checks the tag before handing off to FfiConverterTypeClosingFields.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeClosingFields: FfiConverterRustBuffer<ClosingFields?> {
    override fun read(buf: ByteBuffer): ClosingFields? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeClosingFields.read(buf)
    }

    override fun allocationSize(value: ClosingFields?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeClosingFields.allocationSize(value)
        }
    }

    override fun write(value: ClosingFields?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // Writing 1 here is what makes read take the non-null branch for these bytes.
            buf.put(1)
            FfiConverterTypeClosingFields.write(value, buf)
        }
    }
}
