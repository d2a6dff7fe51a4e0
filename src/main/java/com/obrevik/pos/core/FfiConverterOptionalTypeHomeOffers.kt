/*
 * Encodes an optional HomeOffers as a tag byte plus, when non-null, the bytes that
 * FfiConverterTypeHomeOffers writes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeHomeOffers: FfiConverterRustBuffer<HomeOffers?> {
    override fun read(buf: ByteBuffer): HomeOffers? {
        // A tag of 1, or any other nonzero byte, hands the rest of the buffer to
        // FfiConverterTypeHomeOffers.read.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeHomeOffers.read(buf)
    }

    override fun allocationSize(value: HomeOffers?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // This must stay one more than the inner size to match write.
            return 1UL + FfiConverterTypeHomeOffers.allocationSize(value)
        }
    }

    override fun write(value: HomeOffers?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeHomeOffers.write(value, buf)
        }
    }
}
