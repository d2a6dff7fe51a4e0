/*
 * Reads and writes GcashFigures? by checking or emitting a tag byte and passing the figures to
 * FfiConverterTypeGcashFigures.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeGcashFigures: FfiConverterRustBuffer<GcashFigures?> {
    override fun read(buf: ByteBuffer): GcashFigures? {
        // The relative get moves the position by one byte, so the inner read starts right after
        // the tag.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeGcashFigures.read(buf)
    }

    override fun allocationSize(value: GcashFigures?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeGcashFigures.allocationSize(value)
        }
    }

    override fun write(value: GcashFigures?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // This byte matches the 1UL added in allocationSize.
            buf.put(1)
            FfiConverterTypeGcashFigures.write(value, buf)
        }
    }
}
