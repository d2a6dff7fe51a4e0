/*
 * Encodes and decodes a nullable List<DenominationTyped>. The tag byte is handled here, and the
 * list bytes are left to FfiConverterSequenceTypeDenominationTyped.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalSequenceTypeDenominationTyped: FfiConverterRustBuffer<List<DenominationTyped>?> {
    override fun read(buf: ByteBuffer): List<DenominationTyped>? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceTypeDenominationTyped.read(buf)
    }

    override fun allocationSize(value: List<DenominationTyped>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // Counts the same tag byte that write puts, so if the sequence converter reports 12
            // bytes, this returns 13.
            return 1UL + FfiConverterSequenceTypeDenominationTyped.allocationSize(value)
        }
    }

    override fun write(value: List<DenominationTyped>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag is written before the list so that read sees it first.
            buf.put(1)
            FfiConverterSequenceTypeDenominationTyped.write(value, buf)
        }
    }
}
