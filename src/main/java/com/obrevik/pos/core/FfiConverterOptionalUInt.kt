/*
 * Carries a nullable UInt as a presence byte plus, when set, the value written by
 * FfiConverterUInt.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterOptionalUInt: FfiConverterRustBuffer<UInt?> {
    override fun read(buf: ByteBuffer): UInt? {
        // A zero byte ends the read with null.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterUInt.read(buf)
    }

    override fun allocationSize(value: UInt?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The extra 1UL reserves room for the tag byte written ahead of the number.
            return 1UL + FfiConverterUInt.allocationSize(value)
        }
    }

    override fun write(value: UInt?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterUInt.write(value, buf)
        }
    }
}
