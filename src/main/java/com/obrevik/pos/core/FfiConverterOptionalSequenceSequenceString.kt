/*
 * Wraps FfiConverterSequenceSequenceString with a presence byte, so null and an empty outer list
 * stay distinct. null is one 0 byte, while an empty list is a 1 byte followed by the sequence's
 * own encoding.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalSequenceSequenceString: FfiConverterRustBuffer<List<List<kotlin.String>>?> {
    override fun read(buf: ByteBuffer): List<List<kotlin.String>>? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The tag byte has already been consumed, so the nested sequence is read from here.
        return FfiConverterSequenceSequenceString.read(buf)
    }

    override fun allocationSize(value: List<List<kotlin.String>>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The size is the tag byte plus whatever the nested-sequence converter reports.
            return 1UL + FfiConverterSequenceSequenceString.allocationSize(value)
        }
    }

    override fun write(value: List<List<kotlin.String>>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceSequenceString.write(value, buf)
        }
    }
}
