/*
 * Wraps FfiConverterSequenceString with a presence byte, keeping null apart from an empty list.
 * Any non-zero tag reads as present, though write emits only 0 or 1.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalSequenceString: FfiConverterRustBuffer<List<kotlin.String>?> {
    override fun read(buf: ByteBuffer): List<kotlin.String>? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The tag byte has already been consumed, so the sequence is read from here.
        return FfiConverterSequenceString.read(buf)
    }

    override fun allocationSize(value: List<kotlin.String>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The size is one tag byte plus the size the sequence converter computes for the list.
            return 1UL + FfiConverterSequenceString.allocationSize(value)
        }
    }

    override fun write(value: List<kotlin.String>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceString.write(value, buf)
        }
    }
}
