/*
 * Serializes optional DrawerFigures by writing a presence byte and passing the figures to
 * FfiConverterTypeDrawerFigures; read undoes this in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeDrawerFigures: FfiConverterRustBuffer<DrawerFigures?> {
    override fun read(buf: ByteBuffer): DrawerFigures? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDrawerFigures.read(buf)
    }

    override fun allocationSize(value: DrawerFigures?): ULong {
        // Null costs 1 byte, the tag alone, which is what write emits for it.
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDrawerFigures.allocationSize(value)
        }
    }

    override fun write(value: DrawerFigures?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // This is written before the figures so that a reader can decide on null before
            // parsing them.
            buf.put(1)
            FfiConverterTypeDrawerFigures.write(value, buf)
        }
    }
}
