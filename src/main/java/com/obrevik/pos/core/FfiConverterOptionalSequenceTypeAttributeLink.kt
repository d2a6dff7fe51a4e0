/*
 * Wraps FfiConverterSequenceTypeAttributeLink with a presence byte, so a missing list (one 0 byte)
 * differs from an empty one (a 1 byte followed by the sequence encoding).
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalSequenceTypeAttributeLink: FfiConverterRustBuffer<List<AttributeLink>?> {
    override fun read(buf: ByteBuffer): List<AttributeLink>? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The tag byte has already been consumed, so the AttributeLink sequence is read from here.
        return FfiConverterSequenceTypeAttributeLink.read(buf)
    }

    override fun allocationSize(value: List<AttributeLink>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The size is one tag byte plus the size the sequence converter reports.
            return 1UL + FfiConverterSequenceTypeAttributeLink.allocationSize(value)
        }
    }

    override fun write(value: List<AttributeLink>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceTypeAttributeLink.write(value, buf)
        }
    }
}
