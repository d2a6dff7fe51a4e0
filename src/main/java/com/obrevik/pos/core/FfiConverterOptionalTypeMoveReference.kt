/*
 * Encodes MoveReference? as one tag byte, followed when non-null by the
 * FfiConverterTypeMoveReference bytes; read parses them in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeMoveReference: FfiConverterRustBuffer<MoveReference?> {
    override fun read(buf: ByteBuffer): MoveReference? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeMoveReference.read(buf)
    }

    override fun allocationSize(value: MoveReference?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The result is one byte more than the inner converter reports, so 16 inner bytes
            // become 17.
            return 1UL + FfiConverterTypeMoveReference.allocationSize(value)
        }
    }

    override fun write(value: MoveReference?, buf: ByteBuffer) {
        // Null writes the 0 tag and nothing else.
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeMoveReference.write(value, buf)
        }
    }
}
