/*
 * Converts a nullable List<ClosedZRow> to and from a ByteBuffer, handling only the presence byte
 * itself and passing the list to FfiConverterSequenceTypeClosedZRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalSequenceTypeClosedZRow: FfiConverterRustBuffer<List<ClosedZRow>?> {
    override fun read(buf: ByteBuffer): List<ClosedZRow>? {
        // The relative get moves the position past the tag. Any nonzero tag, not just 1, is read
        // as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceTypeClosedZRow.read(buf)
    }

    override fun allocationSize(value: List<ClosedZRow>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterSequenceTypeClosedZRow.allocationSize(value)
        }
    }

    override fun write(value: List<ClosedZRow>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceTypeClosedZRow.write(value, buf)
        }
    }
}
