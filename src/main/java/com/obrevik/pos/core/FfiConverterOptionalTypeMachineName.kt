/*
 * Lets a MachineName that may be absent be stored in a ByteBuffer: a tag byte marks presence, and
 * FfiConverterTypeMachineName handles the name itself.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeMachineName: FfiConverterRustBuffer<MachineName?> {
    override fun read(buf: ByteBuffer): MachineName? {
        // An empty buffer throws here, on the tag, rather than returning null.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeMachineName.read(buf)
    }

    override fun allocationSize(value: MachineName?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeMachineName.allocationSize(value)
        }
    }

    override fun write(value: MachineName?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // This is the presence marker that read checks.
            buf.put(1)
            FfiConverterTypeMachineName.write(value, buf)
        }
    }
}
