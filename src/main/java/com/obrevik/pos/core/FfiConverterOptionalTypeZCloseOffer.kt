/*
 * Handles a nullable ZCloseOffer with the same layout as the other optional converters: a 0 or 1
 * byte, and the offer's own encoding only after a 1.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeZCloseOffer: FfiConverterRustBuffer<ZCloseOffer?> {
    override fun read(buf: ByteBuffer): ZCloseOffer? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeZCloseOffer.read(buf)
    }

    override fun allocationSize(value: ZCloseOffer?): ULong {
        if (value == null) {
            // Example: null sizes to 1, matching the single 0 byte that write puts.
            return 1UL
        } else {
            return 1UL + FfiConverterTypeZCloseOffer.allocationSize(value)
        }
    }

    override fun write(value: ZCloseOffer?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeZCloseOffer.write(value, buf)
        }
    }
}
