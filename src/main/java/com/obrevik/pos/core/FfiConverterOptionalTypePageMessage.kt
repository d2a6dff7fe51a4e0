/*
 * Reads and writes an optional PageMessage around FfiConverterTypePageMessage, adding only the
 * leading tag byte.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypePageMessage: FfiConverterRustBuffer<PageMessage?> {
    override fun read(buf: ByteBuffer): PageMessage? {
        // Any tag other than 0 is taken as present, so the bytes that follow must form a valid
        // PageMessage.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypePageMessage.read(buf)
    }

    override fun allocationSize(value: PageMessage?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypePageMessage.allocationSize(value)
        }
    }

    override fun write(value: PageMessage?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // This byte is written first and matches the extra 1 in allocationSize.
            buf.put(1)
            FfiConverterTypePageMessage.write(value, buf)
        }
    }
}
