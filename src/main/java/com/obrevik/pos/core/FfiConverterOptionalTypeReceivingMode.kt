/*
 * Lets ReceivingMode? pass through a ByteBuffer by putting a tag byte in front and leaving the
 * mode's encoding to FfiConverterTypeReceivingMode.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReceivingMode: FfiConverterRustBuffer<ReceivingMode?> {
    override fun read(buf: ByteBuffer): ReceivingMode? {
        // A nonzero tag other than 1 is not rejected; it is treated as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReceivingMode.read(buf)
    }

    override fun allocationSize(value: ReceivingMode?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeReceivingMode.allocationSize(value)
        }
    }

    override fun write(value: ReceivingMode?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The present tag comes before the mode, as read expects.
            buf.put(1)
            FfiConverterTypeReceivingMode.write(value, buf)
        }
    }
}
